/*
 * Decodes a serialized weigh-in comparison and maps it to the domain model; fields missing from
 * the payload take the constructor defaults, so only the day and the label can reject a record.
 */
package fr.sytavio.lifetrack.data.weight

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire form of [WeighInComparison]; [toComparison] gives null without a valid date or a non-blank label. */
@Serializable
data class WeightComparisonDto(
    @SerialName("local_date") val localDate: String? = null,
    @SerialName("same_day_count") val sameDayCount: Int = 1,
    @SerialName("is_day_reference") val isDayReference: Boolean = true,
    val basis: String? = null,
    @SerialName("delta_kg") val deltaKg: Double? = null,
    @SerialName("reference_weight_kg") val referenceWeightKg: Double? = null,
    @SerialName("reference_date") val referenceDate: String? = null,
    val label: String = "",
) {
    fun toComparison(): WeighInComparison? {
        val day = parseDateOrNull(localDate) ?: return null
        // Trimming makes a whitespace-only label count as empty, and the kept label loses its
        // surrounding spaces.
        val text = label.trim()
        if (text.isEmpty()) return null
        // A count of 0 or less becomes 1, and an unparsed reference date only leaves that field
        // null instead of rejecting the comparison.
        return WeighInComparison(
            localDate = day,
            sameDayCount = sameDayCount.coerceAtLeast(1),
            isDayReference = isDayReference,
            basis = ComparisonBasis.fromWire(basis),
            deltaKg = deltaKg,
            referenceWeightKg = referenceWeightKg,
            referenceDate = parseDateOrNull(referenceDate),
            label = text,
        )
    }
}
