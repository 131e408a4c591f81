package fr.sytavio.lifetrack.data.devicekey

// Resultat non exceptionnel d'une ecriture (mint/revoke).
sealed interface DeviceKeyWriteResult<out T> {
    data class Ok<T>(val value: T) : DeviceKeyWriteResult<T>
    /**
     * Typed Nothing so that, with out T, Refused fits any DeviceKeyWriteResult.
     */
    data class Refused(val message: String) : DeviceKeyWriteResult<Nothing>
}
