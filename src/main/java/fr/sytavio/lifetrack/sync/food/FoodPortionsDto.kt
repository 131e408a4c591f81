/*
 * Holds a food item's portion list as decoded from serialized data and converts it into a
 * FoodPortionsBlock.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoodPortionsDto(
    @SerialName("food_item_id") val foodItemId: Long? = null,
    @SerialName("base_unit") val baseUnit: String? = null,
    val portions: List<MeasuredPortionDto> = emptyList(),
    val notice: String? = null,
    val method: String? = null,
    val endpoint: String? = null,
) {
    /**
     * The fallback id is used only when the payload has no food_item_id, and portions whose
     * toMeasure() returns null are dropped instead of failing the whole conversion.
     */
    fun toBlock(fallbackFoodItemId: Long): FoodPortionsBlock = FoodPortionsBlock(
        foodItemId = foodItemId ?: fallbackFoodItemId,
        baseUnit = FoodUnit.fromWire(baseUnit),
        portions = portions.mapNotNull { it.toMeasure() },
        notice = notice.text(),
        method = method.text(),
    )
}
