/*
 * Immutable snapshot of a weight goal with its budget and projection figures; every field defaults
 * to null, so an empty instance means no goal.
 */
package fr.sytavio.lifetrack.data.goal

import java.time.LocalDate

/**
 * Une cible poids + son budget + la projection calculée.
 */
data class ActiveGoal(
    val goal: Goal? = null,
    val budget: GoalBudget? = null,
    val trendWeightKg: Double? = null,
    val doneKg: Double? = null,
    val remainingKg: Double? = null,
    val progressPct: Double? = null,
    val projectionStatus: String? = null,
    val projectionDate: LocalDate? = null,
    val composition: CompositionProjection? = null
) {
    /**
     * Checks only goal, so budget and projection fields may still be null when this is true.
     */
    val hasGoal: Boolean get() = goal != null
}
