/*
 * Decodes a snake_case JSON payload for one live exercise completion and converts it into a
 * LiveCompletion through toCompletion, which tidies up the values.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to 0, an empty name, created = true or null
 * instead of making decoding fail.
 */
@Serializable
data class LiveCompletionDto(
    @SerialName("session_item_id") val sessionItemId: Long = 0L,
    @SerialName("exercise_id") val exerciseId: Long = 0L,
    @SerialName("exercise_name") val exerciseName: String = "",
    @SerialName("completion_id") val completionId: Long = 0L,
    val created: Boolean = true,
    val sets: Int? = null,
    val reps: Int? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("volume_kg") val volumeKg: Double? = null,
) {
    /**
     * Trims the name and turns any metric that is zero or negative into null. For example, reps =
     * 0 and weightKg = -2.5 both become null, while sets = 3 stays 3.
     */
    fun toCompletion(): LiveCompletion =
        LiveCompletion(
            sessionItemId = sessionItemId,
            exerciseId = exerciseId,
            exerciseName = exerciseName.trim(),
            completionId = completionId,
            created = created,
            sets = sets?.takeIf { it > 0 },
            reps = reps?.takeIf { it > 0 },
            weightKg = weightKg?.takeIf { it > 0 },
            durationS = durationS?.takeIf { it > 0 },
            volumeKg = volumeKg?.takeIf { it > 0 },
        )
}
