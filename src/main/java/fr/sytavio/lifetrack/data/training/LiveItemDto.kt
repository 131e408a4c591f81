/*
 * Decodes one exercise entry of a live training session from snake_case JSON and maps it to the
 * domain LiveItem through toItem, which hands each nested target, equipment, progression, prefill,
 * last-time and set DTO to its own converter. Every property has a default, so
 * kotlinx.serialization can decode objects that omit any key.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only supersetWithItemId and volumeKg turn non-positive values into null (a superset id of 0
 * becomes null), while sessionItemId and exerciseId pass through unchanged. setsDone is clamped to
 * zero or more, so -2 becomes 0, and a null setsRemaining stays null instead of being clamped.
 * exerciseName is only trimmed, so a blank name ends up as an empty string. Sets are numbered by
 * list order, not by any number in the JSON, so the third entry gets 3.
 */
@Serializable
data class LiveItemDto(
    @SerialName("session_item_id")  val sessionItemId: Long = 0,
    val position: Int = 0,
    @SerialName("exercise_id")      val exerciseId: Long = 0,
    @SerialName("exercise_name")    val exerciseName: String = "",
    @SerialName("effective_picto")  val effectivePicto: String? = null,
    val muscles: List<String> = emptyList(),
    @SerialName("execution_steps")  val executionSteps: List<String> = emptyList(),
    @SerialName("common_mistake")   val commonMistake: String? = null,
    @SerialName("youtube_query")    val youtubeQuery: String? = null,
    val notes: String? = null,
    @SerialName("superset_with_item_id") val supersetWithItemId: Long? = null,
    val target: LiveTargetDto = LiveTargetDto(),
    val equipment: LiveEquipmentDto = LiveEquipmentDto(),
    val progression: LiveProgressionDto = LiveProgressionDto(),
    val sets: List<SetLogDto> = emptyList(),
    @SerialName("sets_done")        val setsDone: Int = 0,
    @SerialName("sets_remaining")   val setsRemaining: Int? = null,
    @SerialName("is_complete")      val isComplete: Boolean = false,
    @SerialName("volume_kg")        val volumeKg: Double? = null,
    val prefill: LivePrefillDto = LivePrefillDto(),
    @SerialName("last_time")        val lastTime: LiveLastTimeDto? = null,
) {
    // Cleans blank texts, drops non-positive ids/volumes and numbers sets from 1.
    fun toItem(): LiveItem = LiveItem(
        sessionItemId      = sessionItemId,
        position           = position,
        exerciseId         = exerciseId,
        exerciseName       = exerciseName.trim(),
        effectivePicto     = effectivePicto.clean(),
        muscles            = muscles.mapNotNull { it.clean() },
        executionSteps     = executionSteps.mapNotNull { it.clean() },
        commonMistake      = commonMistake.clean(),
        youtubeQuery       = youtubeQuery.clean(),
        notes              = notes.clean(),
        supersetWithItemId = supersetWithItemId?.takeIf { it > 0 },
        target             = target.toTarget(),
        equipment          = equipment.toEquipment(),
        progression        = progression.toProgression(),
        sets               = sets.mapIndexed { i, s -> s.toSet(i + 1) },
        setsDone           = setsDone.coerceAtLeast(0),
        setsRemaining      = setsRemaining?.coerceAtLeast(0),
        isComplete         = isComplete,
        volumeKg           = volumeKg?.takeIf { it > 0 },
        prefill            = prefill.toPrefill(),
        lastTime           = lastTime?.toLastTime(),
    )
}
