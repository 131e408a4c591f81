package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One serving option on a wire product: a unit alias, a formula factor,
 * the labels shown to users, and where the portion comes from.
 */
@Serializable
data class PortionOptionDto(
    val unit: String = "",
    val label: String? = null,
    @SerialName("declared_label") val declaredLabel: String? = null,
    val factor: Double? = null,
    @SerialName("default_quantity") val defaultQuantity: Double? = null,
    val source: String? = null,
    @SerialName("portion_id") val portionId: Long? = null,
    @SerialName("measurement_label") val measurementLabel: String? = null,
) {
    /** The domain portion, or null when the server payload is not usable. */
    fun toPortion(): FoodPortion? {
        // A blank unit rejects the whole option; trimming and lowercasing make aliases like " G "
        // and "g" the same unit.
        val normalizedUnit = unit.trim().lowercase().ifEmpty { return null }
        // The factor becomes grams per unit, so an option without a usable factor is dropped
        // rather than kept with a guess.
        val validFactor = FoodMath.sanitizeQuantity(factor) ?: return null
        // Blank labels become null, so callers only need a null check.
        return FoodPortion(
            unit = normalizedUnit,
            factor = validFactor,
            // A missing or unusable default quantity means one unit.
            defaultQuantity = FoodMath.sanitizeQuantity(defaultQuantity)
                ?.toDouble()
                ?: 1.0,
            label = label?.trim()?.takeIf { it.isNotBlank() },
            declaredLabel = declaredLabel?.trim()?.takeIf { it.isNotBlank() },
            source = PortionSource.fromWire(source),
            portionId = portionId,
            measurementLabel = measurementLabel?.trim()?.takeIf { it.isNotBlank() },
        )
    }
}
