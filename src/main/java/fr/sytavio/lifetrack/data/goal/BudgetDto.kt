package fr.sytavio.lifetrack.data.goal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized daily calorie budget. [toBudget] maps it to a [GoalBudget], or to null when no
 * [kcal] is present.
 */
@Serializable
data class BudgetDto(
    val kcal: Double? = null,
    @SerialName("deficit_target_kcal") val deficitTargetKcal: Double = 0.0,
    @SerialName("floor_applied") val floorApplied: Boolean = false,
    @SerialName("rate_clamped") val rateClamped: Boolean = false,
    @SerialName("supplement_kcal") val supplementKcal: Double = 0.0,
    @SerialName("deficit_suppressed") val deficitSuppressed: Boolean = false,
    @SerialName("tdee_kcal") val tdeeKcal: Double? = null,
    val source: String = "auto",
    @SerialName("bmr_kcal") val bmrKcal: Double? = null,
    val label: String? = null,
) {
    fun toBudget(): GoalBudget? {
        // Without kcal the whole budget is dropped, even when tdee_kcal, bmr_kcal or other fields
        // were sent.
        val kcal = this.kcal ?: return null
        // A null or blank label is normalised to null.
        val cleanLabel = label?.trim()?.takeIf { it.isNotEmpty() }
        // Every field except label passes through unchanged, so absent keys arrive as their
        // defaults: 0.0 kcal values, false flags and source "auto".
        return GoalBudget(
            kcal = kcal,
            deficitTargetKcal = deficitTargetKcal,
            floorApplied = floorApplied,
            rateClamped = rateClamped,
            supplementKcal = supplementKcal,
            deficitSuppressed = deficitSuppressed,
            tdeeKcal = tdeeKcal,
            source = source,
            bmrKcal = bmrKcal,
            label = cleanLabel,
        )
    }
}
