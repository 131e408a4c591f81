/*
 * Decodes a user's recipe-sharing entry from snake_case JSON keys, filling defaults for absent
 * keys, and maps it into RecipeSharing with trimmed text.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecipeSharingDto(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("display_name") val displayName: String = "",
    @SerialName("always_share") val alwaysShare: Boolean = false,
    @SerialName("shared_recipes_count") val sharedRecipesCount: Int = 0,
    @SerialName("identifier_hint") val identifierHint: String? = null,
    @SerialName("is_active") val isActive: Boolean = true,
) {
    /**
     * A display name that is blank after trimming becomes "Quelqu'un"; a hint that is null or
     * blank after trimming becomes null, so "  " yields null.
     */
    fun toSharing() = RecipeSharing(
        userId = userId,
        displayName = displayName.trim().ifBlank { "Quelqu'un" },
        alwaysShare = alwaysShare,
        sharedRecipesCount = sharedRecipesCount,
        identifierHint = identifierHint?.trim()?.takeIf { it.isNotBlank() },
        isActive = isActive,
    )
}
