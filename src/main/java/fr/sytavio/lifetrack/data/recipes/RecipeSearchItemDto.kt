/*
 * Decodes a recipe search result from JSON and converts it into a RecipeSearchItem; each property
 * has a default, so absent keys decode to those defaults.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.nutriscore.asNutriScore
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RecipeSearchItemDto(
    val id: Long = 0,
    val name: String = "",
    val author: RecipeAuthorDto = RecipeAuthorDto(),
    @SerialName("owned_by_me") val ownedByMe: Boolean = false,
    val visibility: RecipeVisibilityDto? = null,
    @SerialName("per_100g_ingredients") val per100gIngredients: RecipeMacrosDto? = null,
    val nutriscore: JsonElement? = null,
    @SerialName("my_use_count") val myUseCount: Int = 0,
) {
    /**
     * Trimmed blank names become "Sans nom", e.g. "  " gives "Sans nom". A null visibility becomes
     * UNKNOWN. kcalPer100g and nutriscore stay null when their source is absent.
     */
    fun toSearchItem(): RecipeSearchItem = RecipeSearchItem(
        id = id,
        name = name.trim().ifBlank { "Sans nom" },
        author = author.toAuthor(),
        ownedByMe = ownedByMe,
        visibility = visibility?.toVisibility() ?: RecipeVisibility.UNKNOWN,
        kcalPer100g = per100gIngredients?.kcal,
        nutriscore = nutriscore?.asNutriScore(),
        useCount = myUseCount,
    )
}
