/*
 * Turns one decoded training session entry, whose JSON keys are snake_case, into the domain
 * TrainingSessionItem. On the way it normalises the targets and text fields.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode as zero or null.
 */
@Serializable
data class SessionItemDto(
    val id: Long = 0L,
    @SerialName("exercise_id") val exerciseId: Long = 0L,
    val exercise: ExerciseDto? = null,
    val position: Int = 0,
    @SerialName("target_sets") val targetSets: Int? = null,
    @SerialName("target_reps") val targetReps: Int? = null,
    @SerialName("target_weight_kg") val targetWeightKg: Double? = null,
    @SerialName("target_duration_s") val targetDurationS: Int? = null,
    @SerialName("target_distance_m") val targetDistanceM: Int? = null,
    val notes: String? = null,
) {
    /**
     * A missing exercise gives an empty name, and blank notes become null. Distance becomes
     * kilometres, so 2500 m gives 2.5 km, while 0 m gives null.
     */
    fun toItem(): TrainingSessionItem = TrainingSessionItem(
        id = id,
        exerciseId = exerciseId,
        exerciseName = exercise?.name?.trim().orEmpty(),
        position = position,
        // 0 (ou nul) => pas d'objectif espéré, que ce soit en distance/set/autre
        targetSets = targetSets?.takeIf { it > 0 },
        targetReps = targetReps?.takeIf { it > 0 },
        targetWeightKg = targetWeightKg?.takeIf { it > 0 },
        // Les secondes sont converties en minutes, les mètres en kilomètres
        targetDurationMin = targetDurationS?.takeIf { it > 0 }?.let { secondsToMinutes(it) },
        targetDistanceKm = targetDistanceM?.takeIf { it > 0 }?.let { it / 1000.0 },
        notes = notes?.trim()?.takeIf { it.isNotEmpty() },
    )
}
