package fr.sytavio.lifetrack.data.devicekey

/**
 * Résultat d'une création : la clé sauvegardée côté serveur **et** sa valeur en clair, renvoyée
 * par le serveur — voir [DeviceKeyRepository.create].
 */
data class CreatedDeviceKey(
    val key: DeviceKey,
    /** Valeur en clair de la clé, telle que renvoyée par le serveur à la création. */
    val plaintext: String,
)
