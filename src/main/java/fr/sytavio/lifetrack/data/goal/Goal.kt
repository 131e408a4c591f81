/*
 * Immutable weight goal; target date, weekly rate and note may be null, and status defaults to
 * active.
 */
package fr.sytavio.lifetrack.data.goal

import java.time.LocalDate

/**
 * A weight goal.
 */
data class Goal(
    val id: Long,
    val mode: GoalMode,
    val startDate: LocalDate,
    val startWeightKg: Double,
    val targetWeightKg: Double,
    val targetDate: LocalDate? = null,
    val weeklyRateKg: Double? = null,
    val status: String = STATUS_ACTIVE,
    val note: String? = null,
) {
    /**
     * Status is a plain string; only this value is defined here.
     */
    companion object { const val STATUS_ACTIVE = "active" }
}
