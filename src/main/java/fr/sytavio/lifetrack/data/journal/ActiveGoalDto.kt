/*
 * Decodes an active weight-goal response and flattens it into a GoalSummary; each field defaults
 * to null, so absent JSON keys still decode.
 */
package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.targets.TargetsReadDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActiveGoalDto(
    val goal: GoalDto? = null,
    val budget: BudgetDto? = null,
    val projection: ProjectionDto? = null,
    @SerialName("trend_weight_kg") val trendWeightKg: Double? = null,
    @SerialName("done_kg") val doneKg: Double? = null,
    @SerialName("remaining_kg") val remainingKg: Double? = null,
    @SerialName("progress_pct") val progressPct: Double? = null,
    val targets: TargetsReadDto? = null,
) {
    fun toSummary(): GoalSummary? {
        // Without a goal there is no summary, even if budget or progress values are present;
        // projection and targets are never copied into the summary.
        val g = goal ?: return null
        return GoalSummary(
            mode = g.mode,
            startWeightKg = g.startWeightKg,
            targetWeightKg = g.targetWeightKg,
            targetDate = parseDateOrNull(g.targetDate),
            weeklyRateKg = g.weeklyRateKg,
            budgetKcal = budget?.kcal,
            tdeeKcal = budget?.tdeeKcal,
            trendWeightKg = trendWeightKg,
            doneKg = doneKg,
            remainingKg = remainingKg,
            progressPct = progressPct,
        )
    }
}
