/*
 * Decodes where a recipe copy came from out of serialized fields, and turns that data into the
 * domain source type.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The null defaults let missing keys decode as null, and the recipe_id and author_name keys map to
 * camelCase properties.
 */
@Serializable
data class RecipeCopyDto(
    @SerialName("recipe_id") val recipeId: Long? = null,
    val name: String? = null,
    @SerialName("author_name") val authorName: String? = null,
) {
    /**
     * The recipeId is passed through unchanged.
     */
    fun toSource(): RecipeCopySource = RecipeCopySource(
        recipeId = recipeId,
        // Texte nettoyé ; une valeur vide devient null
        name = name?.trim()?.takeIf { it.isNotBlank() },
        authorName = authorName?.trim()?.takeIf { it.isNotBlank() },
    )
}
