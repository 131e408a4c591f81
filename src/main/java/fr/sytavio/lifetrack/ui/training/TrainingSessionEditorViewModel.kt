/*
 * Backs the screen that creates or edits one training session. The view model loads the exercise
 * catalogue and all sessions from the repository and, when a session matches the id, fills the
 * form from it. UI callbacks then change a single state flow: name, notes, picker visibility and
 * the ordered list of exercise lines. Saving validates the form, builds a draft and calls create
 * or update, depending on whether a session was found at load. The result comes back as a flag or
 * a numbered notice. The composable route builds one view model per session id and passes its
 * state and handlers to the screen.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.SessionDraft
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingSession
import fr.sytavio.lifetrack.data.training.TrainingWriteResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Editor for a training session: creates a new one or updates an existing one on save.
 */
class TrainingSessionEditorViewModel(
    private val repository: TrainingCatalogRepository,
    /** `0` = creating a brand-new session, anything else = editing an existing one. */
    private val sessionId: Long
) : ViewModel() {

    /**
     * The initial isNew comes only from the id. Load replaces it with whether a matching session
     * was actually found.
     */
    private val _state = MutableStateFlow(
        TrainingSessionEditorUiState(isNew = sessionId == 0L)
    )
    val state: StateFlow<TrainingSessionEditorUiState> = _state.asStateFlow()

    // Session being edited; null when saving creates a new one.
    private var existing: TrainingSession? = null
    /**
     * This counter only grows. Each notice therefore gets a new id within this view model.
     */
    private var noticeSeq = 0L

    /**
     * Loading starts as soon as the view model is created. The route also passes load to the
     * screen, so it can be called again later.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            val exercisesResult = repository.exercises()
            val sessionsResult = repository.sessions()
            // If both calls fail, the exercises failure is the one reported.
            val failure = (exercisesResult as? DataResult.Failure)
                ?: (sessionsResult as? DataResult.Failure)
            if (failure != null) {
                // A failure while creating a new session does not stop here. The code below then
                // runs with an empty catalogue and keeps whatever the user has already typed. For
                // an existing session, a 404 marks it unavailable and shows no error text; any
                // other status shows the failure message.
                if (sessionId != 0L) {
                    val gone = failure.httpStatus == HTTP_NOT_FOUND
                    _state.update {
                        it.copy(
                            loading = false,
                            error = if (gone) null else failure.message,
                            unavailable = gone,
                        )
                    }
                    return@launch
                }
            }
            // A nonzero id that is not among the loaded sessions gives null here. The form is then
            // treated as new, and saving creates a session instead of updating one.
            val loadedSession = (sessionsResult as? DataResult.Success)?.value
                ?.firstOrNull { it.id == sessionId }
            existing = loadedSession
            val exerciseList = (exercisesResult as? DataResult.Success)?.value.orEmpty()
            // Each field falls back to the current state when no session was loaded, so a reload
            // does not wipe in-progress edits. Numeric targets become text, and null targets
            // become empty strings.
            _state.update {
                it.copy(
                    loading = false,
                    isNew = loadedSession == null,
                    name = loadedSession?.name ?: it.name,
                    notes = loadedSession?.notes ?: it.notes,
                    lines = loadedSession?.items?.map { item ->
                        SessionLineForm(
                            itemId = item.id,
                            exerciseId = item.exerciseId,
                            exerciseName = item.exerciseName,
                            sets = item.targetSets?.toString().orEmpty(),
                            reps = item.targetReps?.toString().orEmpty(),
                            weightKg = item.targetWeightKg?.toPlainText().orEmpty(),
                            durationMin = item.targetDurationMin?.toString().orEmpty(),
                            distanceKm = item.targetDistanceKm?.toPlainText().orEmpty(),
                            note = item.notes.orEmpty(),
                        )
                    } ?: it.lines,
                    catalogue = exerciseList,
                    error = null,
                    unavailable = false,
                )
            }
        }
    }

    fun onNameChange(value: String) {
        _state.update { it.copy(name = value, showsNameError = false) }
    }

    fun onNotesChange(value: String) {
        _state.update { it.copy(notes = value) }
    }

    // --- Adding an exercise from the picker --------------------------------------------------

    fun onPickerOpened() {
        _state.update { it.copy(pickerOpen = true) }
    }

    fun onPickerDismissed() {
        _state.update { it.copy(pickerOpen = false) }
    }

    fun onExerciseAdded(exercise: TrainingExercise) {
        // Duplicates are detected by exercise id, not by name.
        val alreadyThere = _state.value.lines.any { it.exerciseId == exercise.id }
        if (alreadyThere) {
            // Already part of this session: surface a notice instead of adding a duplicate row.
            _state.update {
                it.copy(
                    pickerOpen = false,
                    notice = notice(text = R.string.training_session_duplicate),
                )
            }
            return
        }
        // A null itemId marks a line that the saved session does not yet contain.
        _state.update {
            it.copy(
                pickerOpen = false,
                lines = it.lines + SessionLineForm(
                    itemId = null,
                    exerciseId = exercise.id,
                    exerciseName = exercise.name,
                ),
                showsLinesError = false,
            )
        }
    }

    // --- Editing a line ----------------------------------------------------------------------

    fun onLineRemoved(index: Int) {
        // An index outside the list matches no element, so the list stays the same.
        _state.update { snapshot ->
            snapshot.copy(lines = snapshot.lines.filterIndexed { i, _ -> i != index })
        }
    }

    /** Moves the line at `index` by `delta` positions; moves out of range are ignored. */
    fun onLineMoved(index: Int, delta: Int) {
        _state.update { snapshot ->
            val target = index + delta
            // Both the source and the target must be valid indices. Otherwise the snapshot is
            // returned unchanged.
            if (index !in snapshot.lines.indices || target !in snapshot.lines.indices) {
                return@update snapshot
            }
            // Example: with lines [A, B, C], index 0 and delta 1, removing A gives [B, C].
            // Inserting it at 1 then gives [B, A, C].
            val mutable = snapshot.lines.toMutableList()
            val moved = mutable.removeAt(index)
            mutable.add(target, moved)
            snapshot.copy(lines = mutable)
        }
    }

    fun onLineEditorOpened(index: Int) {
        // An out-of-range index sets editingLine to null rather than storing an invalid position.
        _state.update { snapshot ->
            snapshot.copy(
                editingLine = index.takeIf { it in snapshot.lines.indices },
            )
        }
    }

    fun onLineEditorDismissed() {
        _state.update { it.copy(editingLine = null) }
    }

    fun onLineChange(index: Int, transform: (SessionLineForm) -> SessionLineForm) {
        // Only the line at index is transformed. An out-of-range index leaves every line as it is.
        _state.update { snapshot ->
            val mutable = snapshot.lines.mapIndexed { i, line -> if (i == index) transform(line) else line }
            snapshot.copy(lines = mutable)
        }
    }

    // --- Saving ------------------------------------------------------------------------------

    fun onSave() {
        // This guard ignores repeated taps while a write is still running.
        if (_state.value.saving) return
        val trimmedName = _state.value.name.trim()
        // A name made only of whitespace counts as empty. The error flag is cleared again by
        // onNameChange.
        if (trimmedName.isEmpty()) {
            _state.update { it.copy(showsNameError = true) }
            return
        }
        if (_state.value.lines.isEmpty()) {
            _state.update { it.copy(showsLinesError = true) }
            return
        }
        // Notes that are blank after trimming are sent as null.
        val draft = SessionDraft(
            name = trimmedName,
            notes = _state.value.notes.trim().ifEmpty { null },
            lines = _state.value.lines.map { it.toDraft() },
        )
        // The saving flag is set before the coroutine starts, so a second onSave called right away
        // returns at the guard.
        _state.update { it.copy(saving = true) }
        viewModelScope.launch {
            // The existing session captured at load decides between create and update.
            val writeResult = existing.let { current ->
                if (current == null) repository.createSession(draft) else repository.updateSession(current, draft)
            }
            // Every outcome resets saving. Only Ok sets saved, and the other outcomes report back
            // through a notice.
            when (writeResult) {
                is TrainingWriteResult.Ok -> _state.update {
                    it.copy(saving = false, saved = true)
                }
                is TrainingWriteResult.Refused -> _state.update {
                    it.copy(
                        saving = false,
                        notice = notice(
                            text = R.string.training_saved,
                            serverMessage = writeResult.message,
                        ),
                    )
                }
                TrainingWriteResult.Unavailable -> _state.update {
                    it.copy(
                        saving = false,
                        notice = notice(text = R.string.training_write_unavailable),
                    )
                }
            }
        }
    }

    fun onNoticeShown() {
        _state.update { it.copy(notice = null) }
    }

    private fun notice(
        text: Int = R.string.training_saved,
        serverMessage: String? = null,
    ): TrainingNotice {
        // The counter is incremented before the notice is built. The first notice therefore has id
        // 1.
        noticeSeq += 1
        return TrainingNotice(id = noticeSeq, text = text, serverMessage = serverMessage, isError = true)
    }

    companion object {
        const val HTTP_NOT_FOUND = 404

        /**
         * The repository is obtained from the application context, so the view model does not hold
         * the context passed in.
         */
        fun factory(context: Context, sessionId: Long): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    TrainingSessionEditorViewModel(
                        repository = DataModule.trainingCatalogRepository(context.applicationContext),
                        sessionId = sessionId,
                    )
                }
            }
    }
}

/** Parses a trimmed integer, or returns null when blank, malformed or outside [min]..[max]. */
fun String.toIntInRange(min: Int, max: Int): Int? =
    trim().takeIf { it.isNotEmpty() }?.toIntOrNull()?.takeIf { it in min..max }

/** Parses a trimmed decimal accepting ',' as separator, or returns null when blank, malformed or outside [min]..[max]. */
fun String.toDoubleInRange(min: Double, max: Double): Double? =
    trim().replace(',', '.').takeIf { it.isNotEmpty() }?.toDoubleOrNull()?.takeIf { it in min..max }

/** Formats whole values without a trailing ".0". */
private fun Double.toPlainText(): String {
    // toLong drops the fraction, and comparing back shows whether the value is whole. For example,
    // 2.0 gives "2" and 2.5 gives "2.5".
    val whole = toLong()
    return if (this == whole.toDouble()) whole.toString() else toString()
}

/** Binds the editor screen to a view model kept per session id. */
@Composable
fun TrainingSessionEditorRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    sessionId: Long = 0L,
) {
    val context = LocalContext.current
    // The factory is rebuilt only when the session id or context changes.
    val factory = remember(sessionId, context) {
        TrainingSessionEditorViewModel.factory(context.applicationContext, sessionId)
    }
    // The key includes the session id, so each session gets its own view model instance from the
    // same owner.
    val viewModel: TrainingSessionEditorViewModel = viewModel(
        key = "session-editor-$sessionId",
        factory = factory,
    )
    // State is collected only while the lifecycle is active. Each callback below is a direct
    // method reference, except navigate up.
    val state by viewModel.state.collectAsStateWithLifecycle()
    TrainingSessionEditorScreen(
        state,
        modifier,
        viewModel::onNameChange,
        viewModel::onNotesChange,
        viewModel::onPickerOpened,
        viewModel::onPickerDismissed,
        viewModel::onExerciseAdded,
        viewModel::onLineRemoved,
        viewModel::onLineMoved,
        viewModel::onLineEditorOpened,
        viewModel::onLineEditorDismissed,
        viewModel::onLineChange,
        viewModel::onSave,
        viewModel::load,
        viewModel::onNoticeShown,
        { nav.navigateUp() },
    )
}
