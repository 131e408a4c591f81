/*
 * Decodes one day of an exercise's progress and turns it into an ExerciseProgressPoint, copying
 * each measure across unchanged; only the day decides whether a point comes out at all.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One day of an exercise's progress. Every field has a default. */
@Serializable
data class ProgressPointDto(
    val day: String? = null,
    val sets: Int? = null,
    val reps: Int? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("volume_kg") val volumeKg: Double? = null,
    @SerialName("estimated_1rm_kg") val estimated1rmKg: Double? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
) {
    /** Null when the day is missing or unparseable. */
    fun toPoint(): ExerciseProgressPoint? {
        // When parseDateOrNull gives null the method returns at once, so a point whose weight or
        // reps are set is still dropped.
        val parsedDay = parseDateOrNull(day) ?: return null
        return ExerciseProgressPoint(
            day = parsedDay,
            sets = sets,
            reps = reps,
            weightKg = weightKg,
            volumeKg = volumeKg,
            estimated1rmKg = estimated1rmKg,
            durationS = durationS,
            distanceM = distanceM,
        )
    }
}
