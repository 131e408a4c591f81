package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingSportType

/**
 * Holds the state for the exercise editor sheet.
 *
 * [exerciseId] is `null` when creating a new exercise.
 * [showsNameError] triggers the name-required validation message.
 */
data class ExerciseEditorState(
    val exerciseId: Long? = null,
    val name: String = "",
    val category: ExerciseCategory = ExerciseCategory.STRENGTH,
    val unit: ExerciseUnit = ExerciseUnit.REPS,
    val muscleGroup: String = "",
    val notes: String = "",
    val sportTypes: Set<TrainingSportType> = emptySet(),
    val archived: Boolean = false,
    val saving: Boolean = false,
    val showsNameError: Boolean = false,
) {
    /** True when creating a new exercise (no [exerciseId] yet). */
    val isNew: Boolean get() = exerciseId == null

    companion object {
        /**
         * Builds editor state from a stored exercise; null yields the default state, whose null
         * exerciseId makes isNew true.
         */
        fun of(exercise: TrainingExercise?): ExerciseEditorState {
            if (exercise == null) return ExerciseEditorState()
            // Null muscle group and notes become empty strings. saving and showsNameError keep
            // their false defaults, so an opened exercise shows no validation message.
            return ExerciseEditorState(
                exerciseId = exercise.id,
                name = exercise.name,
                category = exercise.category,
                unit = exercise.unit,
                muscleGroup = exercise.muscleGroup.orEmpty(),
                notes = exercise.notes.orEmpty(),
                sportTypes = exercise.sportTypes.toSet(),
                archived = exercise.archived,
            )
        }
    }
}
