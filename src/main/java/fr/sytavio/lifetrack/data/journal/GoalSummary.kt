/*
 * Immutable holder for a goal's mode, start and target weights, plus eight nullable figures that
 * callers must handle when absent.
 */
package fr.sytavio.lifetrack.data.journal

import java.time.LocalDate

data class GoalSummary(
    val mode: String,
    val startWeightKg: Double,
    val targetWeightKg: Double,
    val targetDate: LocalDate?,
    val weeklyRateKg: Double?,
    val budgetKcal: Double?,
    val tdeeKcal: Double?,
    val trendWeightKg: Double?,
    val doneKg: Double?,
    val remainingKg: Double?,
    val progressPct: Double?
)
