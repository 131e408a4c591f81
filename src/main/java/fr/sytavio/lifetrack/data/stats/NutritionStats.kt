package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.sync.food.Meal

/**
 * The full nutrition statistics data model for a range. Every field is non-null.
 */
data class NutritionStats(
    val range: StatsRange,
    val kcal: TimeSeries,
    val budgetKcal: TimeSeries,
    val proteinG: TimeSeries,
    val carbsG: TimeSeries,
    val fatG: TimeSeries,
    /** Macros expressed in calories. */
    val proteinKcal: TimeSeries,
    val carbsKcal: TimeSeries,
    val fatKcal: TimeSeries,
    /** Kcal per meal slot. */
    val kcalByMeal: Map<Meal, TimeSeries>,
    val topFoods: LabelledSeries,
    val kpis: NutritionKpis,
)
