package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire form of [StepsGoal]. */
@Serializable
data class StepsGoalDto(
    @SerialName("steps_goal") val stepsGoal: Int,
    @SerialName("default_steps_goal") val defaultStepsGoal: Int,
    @SerialName("min_steps_goal") val minStepsGoal: Int,
    @SerialName("max_steps_goal") val maxStepsGoal: Int,
    @SerialName("observed") val observed: StepsObservedDto,
) {
    /**
     * Copies the four numbers unchanged, with no bounds check between them.
     */
    fun toDomain(): StepsGoal = StepsGoal(
        stepsGoal = stepsGoal,
        defaultStepsGoal = defaultStepsGoal,
        minStepsGoal = minStepsGoal,
        maxStepsGoal = maxStepsGoal,
        observed = observed.toDomain(),
    )
}
