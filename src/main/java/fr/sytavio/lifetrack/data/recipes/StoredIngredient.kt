package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized recipe ingredient. Nutrition values are stored per 100 units of the ingredient.
 */
@Serializable
data class StoredIngredient(
    @SerialName("food_item_id")
    val foodItemId: Long? = null,
    val name: String = "",
    val brand: String? = null,
    val quantity: String = "",
    val unit: String = "g",
    @SerialName("quantity_is_cooked")
    val quantityIsCooked: Boolean? = null,
    @SerialName("kcal_100")
    val kcal100: Double? = null,
    @SerialName("protein_100")
    val protein100: Double? = null,
    @SerialName("carbs_100")
    val carbs100: Double? = null,
    @SerialName("fat_100")
    val fat100: Double? = null,
    @SerialName("fiber_100")
    val fiber100: Double? = null,
    @SerialName("sugar_100")
    val sugar100: Double? = null,
    @SerialName("sat_fat_100")
    val satFat100: Double? = null,
    @SerialName("salt_100")
    val salt100: Double? = null
)
