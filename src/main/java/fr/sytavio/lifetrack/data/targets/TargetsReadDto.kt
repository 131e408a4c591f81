/*
 * Turns a deserialized JSON targets payload into NutritionTargets by pairing each nutrient's value
 * object with its matching override.
 */
package fr.sytavio.lifetrack.data.targets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys yield empty values instead of failing; date is
 * not read by toTargets.
 */
@Serializable
data class TargetsReadDto(
    val date: String? = null,
    @SerialName("calories_kcal") val calories: TargetValueDto = TargetValueDto(),
    @SerialName("protein_g") val protein: TargetValueDto = TargetValueDto(),
    @SerialName("carbs_g") val carbs: TargetValueDto = TargetValueDto(),
    @SerialName("fat_g") val fat: TargetValueDto = TargetValueDto(),
    @SerialName("fiber_g") val fiber: TargetValueDto = TargetValueDto(),
    val overrides: TargetOverridesDto = TargetOverridesDto(),
) {
    fun toTargets(): NutritionTargets = NutritionTargets(
        buildMap {
            // buildMap keeps insertion order: calories, fat, protein, carbs, fiber.
            put(NutritionTarget.CALORIES, calories.toValue(overrides.calorieTargetKcal))
            put(NutritionTarget.FAT, fat.toValue(overrides.fatTargetG))
            put(NutritionTarget.PROTEIN, protein.toValue(overrides.proteinTargetG))
            put(NutritionTarget.CARBS, carbs.toValue(overrides.carbsTargetG))
            put(NutritionTarget.FIBER, fiber.toValue(overrides.fiberTargetG))
        },
    )
}
