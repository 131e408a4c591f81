/*
 * Describes one ingredient for a recipe being created, serialized with kotlinx.serialization under
 * snake_case keys; it can carry a food item id, a name and brand, a cooked flag, and nutrient
 * values per 100 g.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only quantity has no default, so decoding fails when it is absent; unit falls back to "g", and
 * every other field is nullable and defaults to null.
 */
@Serializable
data class RecipeIngredientCreateDto(
    @SerialName("food_item_id") val foodItemId: Long? = null,
    val name: String? = null,
    val brand: String? = null,
    val quantity: Double,
    val unit: String = "g",
    @SerialName("quantity_is_cooked") val quantityIsCooked: Boolean? = null,
    @SerialName("energy_kcal_100g") val kcal100: Double? = null,
    @SerialName("protein_g_100g") val protein100: Double? = null,
    @SerialName("carbs_g_100g") val carbs100: Double? = null,
    @SerialName("sugar_g_100g") val sugar100: Double? = null,
    @SerialName("fat_g_100g") val fat100: Double? = null,
    @SerialName("sat_fat_g_100g") val satFat100: Double? = null,
    @SerialName("fiber_g_100g") val fiber100: Double? = null,
    @SerialName("salt_g_100g") val salt100: Double? = null,
)
