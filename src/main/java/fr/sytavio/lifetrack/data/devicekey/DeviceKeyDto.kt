package fr.sytavio.lifetrack.data.devicekey

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire shape of a device key, as listed by `GET /api/auth/device-keys` (never the secret). */
@Serializable
internal data class DeviceKeyDto(
    val id: Long,
    val name: String = "",
    @SerialName("key_prefix") val keyPrefix: String = "",
    val scopes: List<String> = emptyList(),
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("last_used_at") val lastUsedAt: String? = null,
    @SerialName("revoked_at") val revokedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("rotated_at") val rotatedAt: String? = null,
    val expired: Boolean = false,
    @SerialName("expires_in_days") val expiresInDays: Int? = null,
    @SerialName("status_label") val statusLabel: String? = null,
) {
    fun toDeviceKey() = DeviceKey(
        id = id,
        name = name.trim(),
        keyPrefix = keyPrefix,
        scopes = scopes,
        createdAt = parseInstantLenient(createdAt),
        lastUsedAt = parseInstantLenient(lastUsedAt),
        revokedAt = parseInstantLenient(revokedAt),
        expiresAt = parseInstantLenient(expiresAt),
        rotatedAt = parseInstantLenient(rotatedAt),
        expired = expired,
        expiresInDays = expiresInDays,
        statusLabel = statusLabel?.trim()?.ifEmpty { null },
    )
}

/** Answer to a creation: the new key and, this once, its plaintext value under `key`. */
@Serializable
internal data class DeviceKeyCreatedDto(
    val id: Long,
    val name: String = "",
    @SerialName("key_prefix") val keyPrefix: String = "",
    val scopes: List<String> = emptyList(),
    @SerialName("created_at") val createdAt: String? = null,
    val key: String? = null,
) {
    /** Throws when the plaintext is missing: a key that cannot be shown is of no use. */
    fun toCreated() = CreatedDeviceKey(
        key = DeviceKeyDto(id = id, name = name, keyPrefix = keyPrefix, scopes = scopes, createdAt = createdAt).toDeviceKey(),
        plaintext = checkNotNull(key?.takeIf { it.isNotBlank() }),
    )
}
