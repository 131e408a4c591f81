/*
 * Keeps one TrainingSessionsUiState in a state flow that every action replaces through copy, so
 * the screen always sees a single snapshot. Loading reads sessions and then exercises from the
 * repository in turn and merges whichever results succeeded into the current state. Deletions take
 * two steps: a request stores the pending item, and only the confirm call clears it, marks the
 * state busy and calls the repository. Saving goes through an editor state that is opened, changed
 * by transforms, then checked. Every write outcome ends in a numbered notice, and each successful
 * write triggers a refresh.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.ExerciseDraft
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingSession
import fr.sytavio.lifetrack.data.training.TrainingSportType
import fr.sytavio.lifetrack.data.training.TrainingWriteResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the trainings screen: loads the sessions then the exercise catalog, saves exercises,
 * and deletes sessions or exercises after an explicit confirmation.
 *
 * @property repository the training catalog source.
 */
class TrainingSessionsViewModel(
    private val repository: TrainingCatalogRepository,
) : ViewModel() {
    /**
     * Counter that gives each notice its own id, so two notices with the same text still count as
     * new; the first id is 1.
     */
    private var notices = 0L
    private val mutable = MutableStateFlow(TrainingSessionsUiState())
    val state: StateFlow<TrainingSessionsUiState> = mutable.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, without waiting for onResume.
     */
    init {
        refresh()
    }

    /** Reloads when the screen comes back to front. */
    fun onResume() = refresh()

    /** Re-reads both lists; on failure the previous content is kept. */
    fun refresh() {
        // Both reads run in sequence in this one coroutine; each call launches a new coroutine and
        // does not cancel earlier ones.
        viewModelScope.launch {
            mutable.update { it.copy(loading = true) }
            val sessions = repository.sessions()
            val exercises = repository.exercises()
            mutable.update { current ->
                val failure = sessions as? DataResult.Failure ?: exercises as? DataResult.Failure
                // A 404 shows the feature as unavailable instead of an error. For example,
                // sessions failing with 404 gives unavailable = true and error = null. With no
                // failure, null == 404 is false. The stale label comes only from a sessions
                // success, so a failed sessions read clears it.
                val notFound = failure?.httpStatus == HTTP_NOT_FOUND
                current.copy(
                    loading = false,
                    sessions = (sessions as? DataResult.Success)?.value ?: current.sessions,
                    exercises = (exercises as? DataResult.Success)?.value ?: current.exercises,
                    unavailable = notFound,
                    error = if (!notFound) failure?.message else null,
                    staleLabel = (sessions as? DataResult.Success)?.staleness?.label,
                )
            }
        }
    }

    /** Asks to delete [session]; nothing happens until the confirmation. */
    fun onSessionDeleteRequested(session: TrainingSession) {
        mutable.update { it.copy(pendingSessionDeletion = session) }
    }

    /** Cancels the pending session deletion. */
    fun onSessionDeleteDismissed() {
        mutable.update { it.copy(pendingSessionDeletion = null) }
    }

    /** Confirms and deletes the pending session, then reloads. */
    fun onSessionDeleteConfirmed() {
        // The pending item is read before the update below sets it to null; a confirm with nothing
        // pending does nothing.
        val pending = mutable.value.pendingSessionDeletion ?: return
        mutable.update { it.copy(busy = true, pendingSessionDeletion = null) }
        viewModelScope.launch {
            // On success the session is first filtered out of the local list, so it disappears
            // before the reload completes.
            handle(repository.deleteSession(pending.id)) { current ->
                current.copy(sessions = current.sessions.filterNot { it.id == pending.id })
            }
        }
    }

    /** Opens the editor for [exercise]. */
    fun onExerciseEditorOpened(exercise: TrainingExercise?) {
        mutable.update { it.copy(exerciseEditor = ExerciseEditorState.of(exercise)) }
    }

    /** Closes the editor without saving. */
    fun onExerciseEditorDismissed() {
        mutable.update { it.copy(exerciseEditor = null) }
    }

    /** Applies [transform] to the open editor, if any. */
    fun onExerciseFieldChange(transform: (ExerciseEditorState) -> ExerciseEditorState) {
        // With no editor open the transform is never run and the editor stays null, so field
        // changes that arrive after a dismissal are dropped.
        mutable.update { current -> current.copy(exerciseEditor = current.exerciseEditor?.let(transform)) }
    }

    /** Flips one sport type in the open editor's draft. */
    fun onSportTypeToggled(type: TrainingSportType) {
        // The toggle removes a type that is present and adds one that is absent.
        onExerciseFieldChange { editor ->
            editor.copy(
                sportTypes =
                    if (type in editor.sportTypes) editor.sportTypes - type else editor.sportTypes + type,
            )
        }
    }

    /** Saves the open editor (create or update), then reloads the catalog. */
    fun onExerciseSave() {
        val editor = mutable.value.exerciseEditor ?: return
        // Ignores repeated taps while a save is in progress.
        if (editor.saving) return
        val name = editor.name.trim()
        // Names made only of whitespace count as empty: "  " trims to "", which shows the name
        // error and never reaches the repository.
        if (name.isEmpty()) {
            onExerciseFieldChange { it.copy(showsNameError = true) }
            return
        }
        // saving is set before the launch, so the guard above sees it at once.
        onExerciseFieldChange { it.copy(saving = true) }
        viewModelScope.launch {
            // Blank optional fields become null after trimming. Sport types are sorted by
            // declaration order, so the draft does not depend on the order they were toggled.
            val draft =
                ExerciseDraft(
                    name = name,
                    category = editor.category,
                    muscleGroup = editor.muscleGroup.trim().takeIf(String::isNotEmpty),
                    unit = editor.unit,
                    sportTypes = editor.sportTypes.sortedBy { it.ordinal },
                    notes = editor.notes.trim().takeIf(String::isNotEmpty),
                    archived = editor.archived,
                )
            // Uses the editor captured before the launch, so edits made while the save runs are
            // not included.
            when (val outcome = repository.saveExercise(editor.exerciseId, draft)) {
                is TrainingWriteResult.Ok -> {
                    // Success closes the editor, and the refresh that follows reloads both lists.
                    mutable.update { it.copy(exerciseEditor = null, notice = notice(R.string.training_saved)) }
                    refresh()
                }
                is TrainingWriteResult.Refused ->
                    onExerciseFieldChange { it.copy(saving = false) }.also {
                        // A refusal keeps the editor open with saving cleared so the user can
                        // retry; the server message goes into a notice flagged as an error.
                        mutable.update { it.copy(notice = notice(serverMessage = outcome.message)) }
                    }
                TrainingWriteResult.Unavailable -> {
                    onExerciseFieldChange { it.copy(saving = false) }
                    mutable.update { it.copy(notice = notice(R.string.training_write_unavailable)) }
                }
            }
        }
    }

    /** Asks to delete [exercise]; nothing happens until the confirmation. */
    fun onExerciseDeleteRequested(exercise: TrainingExercise) {
        mutable.update { it.copy(pendingExerciseDeletion = exercise) }
    }

    /** Cancels the pending exercise deletion. */
    fun onExerciseDeleteDismissed() {
        mutable.update { it.copy(pendingExerciseDeletion = null) }
    }

    /** Confirms and deletes the pending exercise, then reloads. */
    fun onExerciseDeleteConfirmed() {
        // Same two-step guard as the session deletion: the pending exercise is captured before it
        // is cleared.
        val pending = mutable.value.pendingExerciseDeletion ?: return
        mutable.update { it.copy(busy = true, pendingExerciseDeletion = null) }
        viewModelScope.launch {
            handle(repository.deleteExercise(pending.id)) { current ->
                current.copy(exercises = current.exercises.filterNot { it.id == pending.id })
            }
        }
    }

    /** Clears the one-shot notice once the snackbar has been shown. */
    fun onNoticeShown() {
        mutable.update { it.copy(notice = null) }
    }

    /** Applies a write outcome: on [TrainingWriteResult.Ok], [onOk] then a reload; on failure, the notice. */
    private suspend fun handle(
        outcome: TrainingWriteResult<Unit>,
        onOk: (TrainingSessionsUiState) -> TrainingSessionsUiState,
    ) {
        when (outcome) {
            is TrainingWriteResult.Ok -> {
                // onOk runs on the latest state inside the update. The success notice is always
                // "deleted" because this helper is called only from the two delete flows.
                mutable.update { onOk(it).copy(busy = false, notice = notice(R.string.training_deleted)) }
                refresh()
            }
            is TrainingWriteResult.Refused ->
                mutable.update {
                    it.copy(busy = false, notice = notice(serverMessage = outcome.message))
                }
            TrainingWriteResult.Unavailable ->
                mutable.update {
                    it.copy(busy = false, notice = notice(R.string.training_write_unavailable))
                }
        }
    }

    /**
     * isError is true when a server message is present or the text is the unavailable string. For
     * example, notice(serverMessage = "x") keeps the default saved text but is an error, while
     * notice(R.string.training_saved) is not.
     */
    private fun notice(
        resId: Int = R.string.training_saved,
        serverMessage: String? = null,
    ) = TrainingNotice(
        id = ++notices,
        text = resId,
        serverMessage = serverMessage,
        isError = serverMessage != null || resId == R.string.training_write_unavailable,
    )

    companion object {
        // Compared with the failure's httpStatus in refresh.
        const val HTTP_NOT_FOUND = 404

        // The application context is passed so the repository does not hold on to an activity.
        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    TrainingSessionsViewModel(
                        repository = DataModule.trainingCatalogRepository(context.applicationContext),
                    )
                }
            }
    }
}
