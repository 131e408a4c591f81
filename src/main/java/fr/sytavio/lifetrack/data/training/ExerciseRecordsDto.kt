/*
 * Decodes an exercise's personal records from snake_case JSON keys and converts them into the
 * domain ExerciseRecords type.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a missing key decodes as null rather than causing a failure.
 */
@Serializable
data class ExerciseRecordsDto(
    @SerialName("best_weight_kg") val bestWeightKg: Double? = null,
    @SerialName("best_reps") val bestReps: Int? = null,
    @SerialName("best_volume_kg") val bestVolumeKg: Double? = null,
    @SerialName("best_estimated_1rm_kg") val bestEstimated1rmKg: Double? = null,
    @SerialName("best_duration_s") val bestDurationS: Int? = null,
    @SerialName("best_distance_m") val bestDistanceM: Int? = null,
) {
    /**
     * Copies each field one-to-one with no unit conversion, so nulls pass through unchanged.
     */
    fun toRecords() = ExerciseRecords(
        bestWeightKg = bestWeightKg,
        bestReps = bestReps,
        bestVolumeKg = bestVolumeKg,
        bestEstimated1rmKg = bestEstimated1rmKg,
        bestDurationS = bestDurationS,
        bestDistanceM = bestDistanceM,
    )
}
