package fr.sytavio.lifetrack.data.repair

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Outcome of re-ingesting one entry of a workout repair batch.
 */
@Serializable
data class WorkoutReingestResultDto(
    val index: Int = 0,
    val outcome: String = "",
    @SerialName("workout_id") val workoutId: Long? = null,
    val message: String? = null,
)
