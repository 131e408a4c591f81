package fr.sytavio.lifetrack.data.training

/** Issue d'une écriture en direct, pour dire à l'UI quoi annoncer. */
sealed interface LiveWrite<out T> {
    /**
     * Only variant carrying a value; the others use Nothing so they fit any LiveWrite<T>.
     */
    data class Ok<T>(val value: T) : LiveWrite<T>
    /** Écriture bloquée par un conflit. */
    data class Busy(val conflict: LiveConflict) : LiveWrite<Nothing>
    /** Le serveur a refusé l'écriture. */
    data class Refused(val message: String) : LiveWrite<Nothing>
    /** Écriture impossible pour l'instant. */
    data object Unavailable : LiveWrite<Nothing>
}
