package fr.sytavio.lifetrack.data.stats

/** KPI summary of the nutrition statistics. */
data class NutritionKpis(
    val trackedDays: Int,
    val days: Int,
    val avgKcal: Double?,
    val avgProteinG: Double?,
    val avgCarbsG: Double?,
    val avgFatG: Double?,
    val macroSplitPct: MacroSplit,
    val daysInBudget: Int,
    val daysWithBudget: Int,
    /** Average gap between intake and budget, in kcal. */
    val avgGapKcal: Double?,
)
