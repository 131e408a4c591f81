package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingSession

/**
 * State of the sessions screen, which holds both the sessions and the exercise library.
 */
data class TrainingSessionsUiState(
    /** Set until the first load attempt resolves. */
    val loading: Boolean = true,

    /** The user's sessions. */
    val sessions: List<TrainingSession> = emptyList(),

    /** The user's exercise library. */
    val exercises: List<TrainingExercise> = emptyList(),

    /** Human-readable error, or null. */
    val error: String? = null,

    /** The API has no training endpoints. */
    val unavailable: Boolean = false,

    /** Label of the most recent successful refresh. */
    val staleLabel: String? = null,

    /** An action is in flight. */
    val busy: Boolean = false,

    /** Session waiting for deletion confirmation. */
    val pendingSessionDeletion: TrainingSession? = null,

    /** Exercise waiting for deletion confirmation. */
    val pendingExerciseDeletion: TrainingExercise? = null,

    /** The personal exercise editor is open. */
    val exerciseEditor: ExerciseEditorState? = null,

    /** One-shot message for the screen (see [TrainingNotice]). */
    val notice: TrainingNotice? = null,
) {
    /**
     * The full-screen spinner is meant for a first load with nothing to display. Once either list
     * has content, a refresh keeps it on screen.
     */
    val showsLoading: Boolean
        get() = loading && sessions.isEmpty() && exercises.isEmpty() && error == null && !unavailable

    /**
     * The error replaces the content only when both lists are empty. Otherwise, previously loaded
     * items stay visible despite the error.
     */
    val showsError: Boolean
        get() = error != null && sessions.isEmpty() && exercises.isEmpty()

    /** exerciseId -> effective pictogram, for exercises that have one. */
    val pictosByExercise: Map<Long, String>
        get() = exercises
            .filter { it.effectivePicto.isNotEmpty() }
            .associate { it.id to it.effectivePicto }
}
