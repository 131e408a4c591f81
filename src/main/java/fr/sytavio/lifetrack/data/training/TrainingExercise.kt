package fr.sytavio.lifetrack.data.training

/**
 * @property muscles étiquettes de muscles travaillés.
 * @property executionSteps étapes de réalisation.
 * @property youtubeQuery requête YouTube suggérée.
 */
data class TrainingExercise(
    val id: Long,
    val name: String,
    val category: ExerciseCategory,
    val muscleGroup: String?,
    val unit: ExerciseUnit,
    val sportTypes: List<TrainingSportType>,
    val notes: String?,
    val archived: Boolean,
    val slug: String? = null,
    val effectivePicto: String = "",
    val muscles: List<String> = emptyList(),
    val executionSteps: List<String> = emptyList(),
    val commonMistake: String? = null,
    val youtubeQuery: String? = null,
    /** true quand l'exercice vient du catalogue. */
    val inCatalog: Boolean = false,
    /** Matériel compatible avec cet exercice ; null si non renseigné. */
    val compatibleEquipment: List<EquipmentKind>? = null,
) {
    /**
     * True as soon as one guidance field is present: non-empty steps, or a non-null mistake or
     * YouTube query. Muscles and picto never count, and a blank but non-null string still makes
     * this true.
     */
    val hasGuidance: Boolean
        get() = executionSteps.isNotEmpty() || commonMistake != null || youtubeQuery != null
}
