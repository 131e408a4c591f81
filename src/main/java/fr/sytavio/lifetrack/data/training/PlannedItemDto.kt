/*
 * Decodes a planned session item from snake_case JSON and turns it into a TrainingItem. Every
 * field has a default, so missing keys decode as zero, null or empty. toItem cleans the strings,
 * converts seconds to minutes and metres to kilometres, and takes the completion time, source, id
 * and performed values from the nested completion and workout objects.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlin.math.roundToInt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ids default to 0L and toItem passes them through unchanged; only the completion id treats 0 as
 * absent.
 */
@Serializable
data class PlannedItemDto(
    @SerialName("session_item_id") val sessionItemId: Long = 0L,
    @SerialName("session_id") val sessionId: Long = 0L,
    @SerialName("session_name") val sessionName: String? = null,
    @SerialName("plan_id") val planId: Long = 0L,
    @SerialName("plan_name") val planName: String? = null,
    val order: Int = 0,
    @SerialName("exercise_id") val exerciseId: Long = 0L,
    @SerialName("exercise_name") val exerciseName: String? = null,
    @SerialName("sport_types") val sportTypes: List<String> = emptyList(),
    @SerialName("target_sets") val targetSets: Int? = null,
    @SerialName("target_reps") val targetReps: Int? = null,
    @SerialName("target_weight_kg") val targetWeightKg: Double? = null,
    @SerialName("target_duration_s") val targetDurationS: Int? = null,
    @SerialName("target_distance_m") val targetDistanceM: Int? = null,
    val notes: String? = null,
    val done: Boolean = false,
    val completion: CompletionDto? = null,
    val workout: WorkoutSummaryDto? = null,
) {
    // Returns null when the exercise has no usable name; non-positive targets are dropped.
    fun toItem(): TrainingItem? {
        // If clean() rejects the name, the whole item is dropped rather than shown without a name.
        val name = exerciseName.clean() ?: return null
        // Duration is rounded to whole minutes, so 90 s gives 2 and 29 s rounds to 0 and becomes
        // null, while 2500 m gives exactly 2.5 km.
        return TrainingItem(
            id = sessionItemId,
            name = name,
            sportTypes = sportTypes.mapNotNull { it.clean() },
            sessionId = sessionId,
            exerciseId = exerciseId,
            targetSets = targetSets?.takeIf { it > 0 },
            targetReps = targetReps?.takeIf { it > 0 },
            targetWeightKg = targetWeightKg?.takeIf { it > 0.0 },
            targetDurationMin = targetDurationS?.takeIf { it > 0 }?.let { (it / 60.0).roundToInt().takeIf { minutes -> minutes > 0 } },
            targetDistanceKm = targetDistanceM?.takeIf { it > 0 }?.let { it / 1000.0 },
            note = notes.clean(),
            done = done,
            doneAt = parseInstantLenient(completion?.completedAt),
            doneSource = TrainingCheckSource.of(completion?.origin),
            evidence = workout?.toEvidence(),
            completionId = completion?.id?.takeIf { it > 0L },
            performed = completion?.toPerformed(),
        )
    }
}
