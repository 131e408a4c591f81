/*
 * Drives the create and edit form for a training session through a single UI state flow whose
 * fields stay null until load seeds them, so edit handlers routed through setFields do nothing
 * before then. Line edits renumber orderIndex to match list position, and a line just added from
 * the picker is flagged as new so dismissing its line editor drops it again. onSave filters out
 * incomplete strength lines and creates or updates the session under the editor's shared save
 * mutex. It then publishes the saved id until onNoticeShown clears it.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.LifeTrackApplication
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * State holder for the create / edit session screen. [load] seeds the form from an
 * existing session (or leaves it blank for a new one) and is a no-op once seeded.
 * [onSave] persists through [TrainingSessionEditor] and emits
 * [TrainingSessionEditorUiState.savedSessionId] once.
 */
class TrainingSessionEditorViewModel(
    catalogue: TrainingExerciseCatalogue,
    private val editor: TrainingSessionEditor,
    private val sessionId: Long,
) : ViewModel() {
    /**
     * Exposed as the catalogue's flow itself, so the picker sees catalogue changes with no copy
     * held here.
     */
    val exercises: StateFlow<List<TrainingExercise>> = catalogue.allExercises

    private val _state = MutableStateFlow(TrainingSessionEditorUiState())
    val state: StateFlow<TrainingSessionEditorUiState> = _state.asStateFlow()

    fun load() {
        if (_state.value.isLoaded) return
        viewModelScope.launch {
            // A session id of 0 stands for a new session.
            val session = sessionId.takeIf { it != 0L }?.let { editor.loadSession(it) }
            // A nonzero id whose session cannot be loaded falls back to the blank form below.
            val fields = if (session != null) {
                TrainingSessionFields(
                    name = editor.sessionName(session),
                    notes = editor.sessionNotes(session),
                    lines = editor.sessionLines(session),
                )
            } else {
                // The default name is derived from the current wall-clock time in milliseconds.
                TrainingSessionFields(name = editor.defaultSessionName(System.currentTimeMillis()))
            }
            // Setting non-null fields is what lets setFields start applying edits.
            _state.update { it.copy(fields = fields, isLoaded = true) }
        }
    }

    fun onNameChange(name: String) = setFields { it.copy(name = name) }

    fun onNotesChange(notes: String) = setFields { it.copy(notes = notes) }

    fun onPickerOpened() = setFields { it.copy(showPicker = true) }

    fun onPickerDismissed() = setFields { it.copy(showPicker = false) }

    fun onExerciseAdded(exercise: TrainingExercise) = setFields { fields ->
        val line = editor.appendLineFor(fields.lines.map { it.trainingExerciseId }, exercise)
        val lines = fields.lines + line
        // With three existing lines the new one sits at index 3, which opens its line editor and
        // closes the picker.
        fields.copy(lines = lines, showPicker = false).editingNew(lines.lastIndex)
    }

    fun onLineRemoved(index: Int) = setFields { fields ->
        val lines = fields.lines
            .filterIndexed { position, _ -> position != index }
            .mapIndexed { position, line -> line.copy(orderIndex = position.toLong()) }
        fields.copy(lines = lines, editingIndex = null, isEditingNew = false)
    }

    fun onLineMoved(index: Int, direction: Int) = setFields { fields ->
        val lines = fields.lines
        val target = index + direction
        // Moving the first line with direction -1 gives target -1, so the fields come back
        // unchanged.
        if (target !in lines.indices) return@setFields fields
        // For lines A, B, C with index 0 and direction 1, removeAt then add yields B, A, C.
        val moved = lines.toMutableList().apply { add(target, removeAt(index)) }
            .mapIndexed { position, line -> line.copy(orderIndex = position.toLong()) }
        // An open editor follows its line to the new position, and any other open editor is
        // closed.
        fields.copy(lines = moved, editingIndex = if (fields.editingIndex == index) target else null)
    }

    fun onLineEditorOpened(index: Int) = setFields { it.copy(editingIndex = index, isEditingNew = false) }

    fun onLineEditorDismissed() = setFields { fields ->
        if (fields.isEditingNew) {
            // Discards the last line, which is where onExerciseAdded appends.
            val removeAt = fields.lines.size - 1
            val lines = fields.lines.filterIndexed { position, _ -> position != removeAt }
            fields.copy(lines = lines, editingIndex = null, isEditingNew = false)
        } else {
            fields.copy(editingIndex = null)
        }
    }

    fun onLineChange(index: Int, transform: (SessionLineForm) -> SessionLineForm) = setFields { fields ->
        val lines = fields.lines.toMutableList().also { it[index] = transform(it[index]) }
        fields.copy(lines = lines)
    }

    fun onSave() {
        // The snapshot is taken before launching, so edits made while the save runs are not
        // written.
        val current = _state.value
        if (!current.canSave) return
        viewModelScope.launch {
            // The mutex lives on the companion, so saves from any editor instance run one at a
            // time.
            TrainingSessionEditor.SAVE_MUTEX.withLock {
                val fields = current.fields
                // Incomplete strength lines are dropped silently instead of blocking the save.
                val valid = fields.lines.filter { !editor.isIncompleteStrengthLine(it) }
                val now = System.currentTimeMillis()
                if (sessionId == 0L) {
                    val newId = editor.createSession(fields.name, fields.notes, valid, now)
                    _state.update { it.copy(savedSessionId = newId) }
                } else {
                    // If the session no longer loads, nothing is written, but the saved id is
                    // still emitted below.
                    val existing = editor.loadSession(sessionId)
                    if (existing != null) {
                        editor.saveSession(existing, fields.name, fields.notes, valid, now)
                    }
                    _state.update { it.copy(savedSessionId = sessionId) }
                }
            }
        }
    }

    fun onNoticeShown() {
        // Clearing the id keeps the saved notice from being handled again.
        _state.update { it.copy(savedSessionId = null) }
    }

    /** Marks the line at [addedIndex] as freshly added and not yet committed. */
    private fun TrainingSessionFields.editingNew(addedIndex: Int) = copy(
        editingIndex = addedIndex,
        isEditingNew = true,
    )

    /** Applies [update] to the form fields when they are loaded; ignored before [load]. */
    private inline fun setFields(crossinline update: (TrainingSessionFields) -> TrainingSessionFields) {
        // While fields are null, the state is returned unchanged.
        _state.update { current ->
            current.fields?.let { current.copy(fields = update(it)) } ?: current
        }
    }

    companion object {
        fun factory(context: Context, sessionId: Long): ViewModelProvider.Factory {
            // The cast throws unless the application object is a LifeTrackApplication.
            val app = context.applicationContext as LifeTrackApplication
            val repo = app.trainingRepository
            return viewModelFactory {
                initializer {
                    // The catalogue and editor built here share one repository.
                    TrainingSessionEditorViewModel(
                        catalogue = TrainingExerciseCatalogue(repo),
                        editor = TrainingSessionEditor(repo),
                        sessionId = sessionId,
                    )
                }
            }
        }
    }
}
