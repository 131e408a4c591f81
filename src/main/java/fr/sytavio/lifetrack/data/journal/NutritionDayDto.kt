package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The day's totals as the server sums them, with its budget when a goal sets one. */
@Serializable
data class NutritionDayDto(
    val kcal: Double = 0.0,
    @SerialName("protein_g") val proteinG: Double = 0.0,
    @SerialName("carbs_g") val carbsG: Double = 0.0,
    @SerialName("fat_g") val fatG: Double = 0.0,
    @SerialName("fiber_g") val fiberG: Double = 0.0,
    @SerialName("budget_kcal") val budgetKcal: Double? = null,
    @SerialName("vs_budget_kcal") val vsBudgetKcal: Double? = null,
) {
    fun toTotals(): MacroTotals = MacroTotals(kcal, proteinG, carbsG, fatG, fiberG)
}
