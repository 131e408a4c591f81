package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingExercise

/**
 * State of the session editor.
 */
data class TrainingSessionEditorUiState(
    /** Set until the session is loaded (or a load attempt has failed). */
    val loading: Boolean = true,

    /** The form is in "creation" mode. */
    val isNew: Boolean = true,

    /** Session name. */
    val name: String = "",

    val notes: String = "",

    val lines: List<SessionLineForm> = emptyList(),

    /** Exercises of the library offered by the picker. */
    val catalogue: List<TrainingExercise> = emptyList(),

    /** The picker sheet is open. */
    val pickerOpen: Boolean = false,

    /** Line being edited, or null. */
    val editingLine: Int? = null,

    val saving: Boolean = false,

    /** Signals a successful save. */
    val saved: Boolean = false,

    val error: String? = null,

    /** The API has no training endpoints. */
    val unavailable: Boolean = false,

    /** True once the name error must be displayed. */
    val showsNameError: Boolean = false,

    /** True once the "lines required" error must be displayed. */
    val showsLinesError: Boolean = false,

    /** One-shot message for the editor (see [TrainingNotice]). */
    val notice: TrainingNotice? = null,
) {
    /**
     * The spinner shows only while loading with no error and the API available. If a failed load
     * leaves loading set, the error or unavailable state takes over from the spinner. Because of
     * this, a load failure does not need to clear loading for its message to appear.
     */
    val showsLoading: Boolean
        get() = loading && error == null && !unavailable

    /** Active exercises not already in the session — what the picker offers. */
    val pickable: List<TrainingExercise>
        get() = catalogue.filter { ex -> !ex.archived && lines.none { it.exerciseId == ex.id } }

    /** Every library exercise is archived (or the library is empty). */
    val hasNoExercises: Boolean
        get() = !loading && catalogue.all { it.archived }
}
