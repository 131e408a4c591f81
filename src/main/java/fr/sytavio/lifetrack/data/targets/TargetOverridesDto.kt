package fr.sytavio.lifetrack.data.targets

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The manual overrides the user saved, under the same keys as [TargetsUpdateBody]; null = automatic. */
@Serializable
data class TargetOverridesDto(
    @SerialName("calorie_target_kcal") val calorieTargetKcal: Double? = null,
    @SerialName("protein_target_g") val proteinTargetG: Double? = null,
    @SerialName("carbs_target_g") val carbsTargetG: Double? = null,
    @SerialName("fat_target_g") val fatTargetG: Double? = null,
    @SerialName("fiber_target_g") val fiberTargetG: Double? = null,
)
