/*
 * Decodes a share-target record with snake_case keys, where defaults cover missing fields, and
 * turns it into a RecipeShareTarget.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecipeShareTargetDto(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("display_name") val displayName: String = "",
    val via: String? = null,
) {
    /**
     * Trims both texts; a blank name falls back to "Quelqu'un" and a blank via becomes null.
     */
    fun toTarget(): RecipeShareTarget =
        RecipeShareTarget(
            userId = userId,
            displayName = displayName.trim().ifBlank { "Quelqu'un" },
            via = via?.trim()?.takeIf(String::isNotBlank),
        )
}
