/*
 * Immutable record comparing one day's weigh-in with a reference.
 */
package fr.sytavio.lifetrack.data.weight

import java.time.LocalDate

data class WeighInComparison(
    val localDate: LocalDate,
    val sameDayCount: Int,
    val isDayReference: Boolean,
    val basis: ComparisonBasis?,
    val deltaKg: Double? = null,
    val referenceWeightKg: Double? = null,
    val referenceDate: LocalDate? = null,
    val label: String,
)
