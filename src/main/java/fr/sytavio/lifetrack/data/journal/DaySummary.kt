/*
 * Holds one day's journal summary (intake totals, budgets, goals, water, activity and meal
 * groups); the derived values are recomputed on each read.
 */
package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.targets.NutritionTarget
import java.time.LocalDate

data class DaySummary(
    val date: LocalDate,
    val totals: MacroTotals,
    val budgetKcal: Double?,
    val vsBudgetKcal: Double?,
    val proteinGoalG: Double?,
    val waterMl: Int,
    val waterGoalMl: Int?,
    val burnedKcal: Double?,
    val steps: Int?,
    val distanceM: Int?,
    val activeMinutes: Int?,
    val meals: List<MealGroup>,
    val goal: GoalSummary?,
    val carbsGoalG: Double? = null,
    val fatGoalG: Double? = null,
    val fiberGoalG: Double? = null,
    val manualTargets: Set<NutritionTarget> = emptySet(),
    val calorieRange: CalorieRange? = null,
    val totalBurnedKcal: Double? = null,
) {
    /** Vrai si la cible nutritionnelle a été réglée manuellement. */
    fun isManual(target: NutritionTarget): Boolean = target in manualTargets

    /**
     * Null without a budget; turns negative once intake exceeds it, e.g. budget 2000 and 2300 kcal
     * eaten gives -300.
     */
    val remainingKcal: Double? get() = budgetKcal?.let { it - totals.kcal }
    /**
     * Not capped, so 2300 of 2000 gives 1.15; a null or non-positive budget yields 0 rather than
     * dividing by it.
     */
    val ringProgress: Float
        get() = budgetKcal?.takeIf { it > 0 }?.let { (totals.kcal / it).toFloat() } ?: 0f
    val entryCount: Int get() = meals.sumOf { it.entries.size }
    /**
     * Also true when meals is empty.
     */
    val isEmpty: Boolean get() = entryCount == 0
}
