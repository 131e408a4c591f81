/*
 * Holds one exercise as decoded from serialized data, with a default for every field so missing
 * keys still decode, and turns it into a domain TrainingExercise through toExercise.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire representation of an exercise. Explicit `@SerialName` maps the
 * snake_case wire names where they differ from the Kotlin names.
 */
@Serializable
data class ExerciseDto(
    val id: Long = 0,
    val name: String = "",
    val category: String? = null,
    @SerialName("muscle_group") val muscleGroup: String? = null,
    val unit: String? = null,
    @SerialName("sport_types") val sportTypes: List<String> = emptyList(),
    val notes: String? = null,
    @SerialName("is_archived") val archived: Boolean = false,
    val slug: String? = null,
    @SerialName("effective_picto") val effectivePicto: String = "",
    val muscles: List<String> = emptyList(),
    @SerialName("execution_steps") val executionSteps: List<String> = emptyList(),
    @SerialName("common_mistake") val commonMistake: String? = null,
    @SerialName("youtube_query") val youtubeQuery: String? = null,
    @SerialName("in_catalog") val inCatalog: Boolean = false,
    @SerialName("compatible_equipment") val compatibleEquipment: List<String>? = null,
) {
    /**
     * Trims all text: optional strings that end up blank become null, while name and
     * effectivePicto stay as trimmed strings. List entries are trimmed and blanks dropped, so
     * muscles [" quads ", "  "] gives ["quads"]. Sport types and equipment go through their of
     * lookups, and mapNotNull drops entries whose lookup returns null. A null compatibleEquipment
     * stays null rather than becoming an empty list.
     */
    fun toExercise() = TrainingExercise(
        id = id,
        name = name.trim(),
        category = ExerciseCategory.of(category),
        muscleGroup = muscleGroup?.trim()?.takeIf { it.isNotEmpty() },
        unit = ExerciseUnit.of(unit),
        sportTypes = sportTypes.mapNotNull { TrainingSportType.of(it) },
        notes = notes?.trim()?.takeIf { it.isNotEmpty() },
        archived = archived,
        slug = slug?.trim()?.takeIf { it.isNotEmpty() },
        effectivePicto = effectivePicto.trim(),
        muscles = muscles.map { it.trim() }.filter { it.isNotEmpty() },
        executionSteps = executionSteps.map { it.trim() }.filter { it.isNotEmpty() },
        commonMistake = commonMistake?.trim()?.takeIf { it.isNotEmpty() },
        youtubeQuery = youtubeQuery?.trim()?.takeIf { it.isNotEmpty() },
        inCatalog = inCatalog,
        compatibleEquipment = compatibleEquipment?.mapNotNull { EquipmentKind.of(it) },
    )
}
