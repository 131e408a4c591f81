/*
 * Holds the active-goal JSON payload and turns it into an ActiveGoal, converting each nested DTO
 * and flattening the projection into its status and date.
 */
package fr.sytavio.lifetrack.data.goal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the JSON deserialize to null.
 */
@Serializable
data class ActiveGoalDto(
    val goal: GoalDto? = null,
    val budget: BudgetDto? = null,
    val projection: ProjectionDto? = null,
    @SerialName("trend_weight_kg") val trendWeightKg: Double? = null,
    @SerialName("done_kg") val doneKg: Double? = null,
    @SerialName("remaining_kg") val remainingKg: Double? = null,
    @SerialName("progress_pct") val progressPct: Double? = null,
    val composition: CompositionProjectionDto? = null,
) {
    /**
     * Arguments are positional, so their order must match ActiveGoal's constructor; parseDate
     * still runs when projection is null, with a null date.
     */
    fun toActiveGoal(): ActiveGoal = ActiveGoal(
        goal?.toGoal(),
        budget?.toBudget(),
        trendWeightKg,
        doneKg,
        remainingKg,
        progressPct,
        projection?.status,
        projection?.date.parseDate(),
        composition?.toProjection(),
    )
}
