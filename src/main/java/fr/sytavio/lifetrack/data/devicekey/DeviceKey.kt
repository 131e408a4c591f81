package fr.sytavio.lifetrack.data.devicekey

import java.time.Instant

/**
 * Une clé d'appareil, telle qu'affichée dans le trousseau.
 *
 * **Ce modèle ne contient pas le secret** — la valeur en clair n'apparaît que dans
 * [CreatedDeviceKey].
 *
 * @property keyPrefix Préfixe public du secret : permet de reconnaître une clé sans révéler le
 *   secret. Différent de l'identifiant numérique.
 */
data class DeviceKey(
    val id: Long,
    val name: String,
    val keyPrefix: String,
    val scopes: List<String> = emptyList(),
    val createdAt: Instant? = null,
    val lastUsedAt: Instant? = null,
    val revokedAt: Instant? = null,
    val expiresAt: Instant? = null,
    val rotatedAt: Instant? = null,
    val expired: Boolean = false,
    val expiresInDays: Int? = null,
    val statusLabel: String? = null,
) {
    /** `true` si la clé a été révoquée. */
    val isRevoked: Boolean get() = revokedAt != null

    /** `true` si elle n'a jamais servi. */
    val isUnused: Boolean get() = lastUsedAt == null

    /**
     * `true` si la clé est utilisable : ni révoquée ni périmée.
     *
     * S'appuie sur [expired], pas sur l'échéance calculée localement.
     */
    val isUsable: Boolean get() = !isRevoked && !expired
}
