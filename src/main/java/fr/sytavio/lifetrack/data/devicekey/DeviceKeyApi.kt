package fr.sytavio.lifetrack.data.devicekey

/** Chemins de l'API des clés d'appareil. */
internal object DeviceKeyApi {
    const val DEVICE_KEYS = "/api/auth/device-keys"

    /**
     * Example: id 42 gives "/api/auth/device-keys/42".
     */
    fun deviceKey(id: Long): String = "$DEVICE_KEYS/$id"
}
