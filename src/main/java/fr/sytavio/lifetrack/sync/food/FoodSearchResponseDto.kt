/*
 * Decodes a food search result: the query, matching food items, recipes, where results came from,
 * and an optional visibility notice.
 */
package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.recipes.RecipeSearchItemDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode to empty lists, an empty query, origin "cache" and no
 * notice.
 */
@Serializable
data class FoodSearchResponseDto(
    val query: String = "",
    val items: List<FoodItemDto> = emptyList(),
    val origin: String = "cache",
    val recipes: List<RecipeSearchItemDto> = emptyList(),
    @SerialName("visibility_notice") val visibilityNotice: String? = null,
)
