/*
 * Holds one day's nutrition detail as decoded from JSON: day totals, water intake, optional water
 * and protein goals, targets, a calorie range and per-meal totals.
 */
package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.targets.TargetsReadDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes to an empty string, zero,
 * empty list, null or a default totals object.
 */
@Serializable
data class NutritionDayDetailDto(
    val date: String = "",
    val totals: NutritionDayDto = NutritionDayDto(),
    @SerialName("water_ml") val waterMl: Int = 0,
    @SerialName("water_goal_ml") val waterGoalMl: Int? = null,
    @SerialName("protein_goal_g") val proteinGoalG: Double? = null,
    val targets: TargetsReadDto? = null,
    @SerialName("calorie_range") val calorieRange: CalorieRangeDto? = null,
    val meals: List<MealTotalsDto> = emptyList(),
)
