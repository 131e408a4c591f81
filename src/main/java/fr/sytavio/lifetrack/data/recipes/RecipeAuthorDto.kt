/*
 * Decodes an author from snake_case JSON and maps it to RecipeAuthor, replacing a blank name with
 * a placeholder.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecipeAuthorDto(
    @SerialName("user_id") val userId: Long = 0,
    @SerialName("display_name") val displayName: String = "",
) {
    fun toAuthor() = RecipeAuthor(
        userId = userId,
        displayName = displayName.trim().ifBlank { "Quelqu'un" },
    )
}
