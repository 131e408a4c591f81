package fr.sytavio.lifetrack.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a response missing any of these keys still decodes, with role
 * falling back to "user" and no modules.
 */
@Serializable
data class UserDto(
    val id: Long = 0,
    val email: String = "",
    @SerialName("display_name") val displayName: String = "",
    val role: String = "user",
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("enabled_modules") val enabledModules: List<String> = emptyList(),
) {
    // A blank display name falls back to the e-mail's local part, then to a generic label.
    fun toAuthUser() = AuthUser(
        id = id,
        email = email.trim(),
        displayName = displayName.trim().ifBlank { email.substringBefore('@').ifBlank { "Compte" } },
        role = role,
        enabledModules = enabledModules,
    )
}
