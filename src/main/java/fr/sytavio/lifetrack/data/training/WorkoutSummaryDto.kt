package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Duration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A completed workout's *summary*, fetched as training **evidence**. Every field has a default so
 * a missing field decodes as its default rather than throwing; [toEvidence] skips a workout
 * without a usable start time.
 */
@Serializable
data class WorkoutSummaryDto(
    val id: Long? = null,
    @SerialName("sport_type") val sportType: String = "other",
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("duration_s") val durationS: Long = 0,
    val kcal: Double? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    @SerialName("avg_hr") val avgHr: Int? = null,
) {
    /**
     * Maps this DTO to the Domain [TrainingEvidence], or null if the start time is missing or
     * can't be parsed.
     */
    fun toEvidence(): TrainingEvidence? {
        // A missing or unparseable start time drops the workout (null) instead of inventing a
        // time, since every other field already has a usable default.
        val instant = parseInstantLenient(startedAt) ?: return null
        // Only duration is normalised (-5 s becomes zero, 3600 s one hour); nullable kcal,
        // distance and heart rate pass through, so null stays null rather than zero.
        return TrainingEvidence(
            workoutId = id,
            sportType = sportType,
            startedAt = instant,
            // Clamp a negative `duration_s` to zero.
            duration = Duration.ofSeconds(durationS.coerceAtLeast(0L)),
            kcal = kcal,
            distanceM = distanceM,
            avgHr = avgHr,
        )
    }
}
