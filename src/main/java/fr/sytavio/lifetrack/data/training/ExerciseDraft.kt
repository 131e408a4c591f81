package fr.sytavio.lifetrack.data.training

/** Données saisies pour créer/modifier un exercice. */
data class ExerciseDraft(
    val name: String,
    val category: ExerciseCategory,
    val muscleGroup: String?,
    val unit: ExerciseUnit,
    val sportTypes: List<TrainingSportType>,
    val notes: String?,
    val archived: Boolean = false,
)
