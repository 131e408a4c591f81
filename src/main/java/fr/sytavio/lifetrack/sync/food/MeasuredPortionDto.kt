package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let payloads with missing keys still decode.
 */
@Serializable
data class MeasuredPortionDto(
    val id: Long? = null,
    val name: String = "",
    @SerialName("weight_g") val weightG: Double? = null,
    val unit: String = "",
    val label: String? = null,
    val source: String? = null,
    // The element count and the total weight of the measurement behind a measured portion.
    @SerialName("measured_count") val measuredCount: Int? = null,
    @SerialName("measured_total_g") val measuredTotalG: Double? = null,
    @SerialName("measurement_label") val measurementLabel: String? = null,
    @SerialName("author_name") val authorName: String? = null,
    @SerialName("measured_by_me") val measuredByMe: Boolean = false,
) {
    /** Maps the wire portion to the domain model, or null when the id, name or weight is missing or invalid. */
    fun toMeasure(): MeasuredPortion? {
        val identifier = id ?: return null
        // A name that is blank after trimming rejects the whole portion, not just the field.
        val portionName = name.trim().takeIf { it.isNotEmpty() } ?: return null
        val portionWeight = FoodMath.sanitizeQuantity(weightG) ?: return null
        // A measurement counts only with a positive count together with a valid total weight;
        // otherwise its fields are dropped.
        val count = measuredCount?.takeIf { it > 0 }
        val totalWeight = FoodMath.sanitizeQuantity(measuredTotalG)
        // Count and total are kept or dropped together. For example, a count of 5 with a missing
        // total drops both and the measurement label.
        val measurement = count != null && totalWeight != null
        // A source that fromWire recognises wins. Otherwise the source is MEASURED only when a
        // full measurement survived, else TYPED.
        return MeasuredPortion(
            id = identifier,
            name = portionName,
            weightG = portionWeight,
            unit = unit.trim(),
            label = text(label),
            source = PortionSource.fromWire(source) ?: if (measurement) PortionSource.MEASURED else PortionSource.TYPED,
            measuredCount = count.takeIf { measurement },
            measuredTotalG = totalWeight.takeIf { measurement },
            measurementLabel = if (measurement) text(measurementLabel) else null,
            authorName = text(authorName),
            measuredByMe = measuredByMe,
        )
    }
}
