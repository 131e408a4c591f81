/*
 * Runs the Training equipment screen: a view model keeps one state flow, and the route composable
 * collects it and passes user actions back in. Each refresh reads the equipment first and then the
 * vocabulary, one after the other. It merges both results into the current state, so a failed read
 * keeps whatever was loaded before. Deleting takes two steps: a request stores the row, and a
 * confirm sends the delete. Each write outcome becomes a notice with a new id, and the screen
 * clears it by calling onNoticeShown.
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
import fr.sytavio.lifetrack.data.training.TrainingEquipment
import fr.sytavio.lifetrack.data.training.TrainingEquipmentRepository
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * State owner for the Training equipment screen. Loads on init, again on every resume, and after
 * a delete.
 *
 * Partial failure is handled per section: equipment failing never blocks the vocabulary, and a
 * failed vocabulary read never blocks equipment.
 */
class TrainingEquipmentViewModel(
    private val repository: TrainingEquipmentRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(TrainingEquipmentUiState())
    val state: StateFlow<TrainingEquipmentUiState> = _state.asStateFlow()

    /**
     * Counts notices. The pre-increment in notice() makes the first id 1, so two notices with the
     * same text still get different ids.
     */
    private var notices = 0L

    init {
        refresh()
    }

    /** Reloads the screen; called on every resume. */
    fun onResume() {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The loaded list is kept while loading, so showsLoading is true only when nothing has
            // been loaded yet.
            _state.update { it.copy(loading = true) }
            val equipment = repository.equipment()
            // The vocabulary is read only after the equipment read has returned, never at the same
            // time.
            val vocabulary = repository.vocabulary()
            _state.update { current ->
                // A 404 on the equipment read marks the screen unavailable rather than failed.
                val unavailable = (equipment as? DataResult.Failure)?.httpStatus == HTTP_NOT_FOUND
                current.copy(
                    loading = false,
                    equipment = (equipment as? DataResult.Success)?.value ?: current.equipment,
                    vocabulary = (vocabulary as? DataResult.Success)?.value ?: current.vocabulary,
                    error = if (unavailable || equipment !is DataResult.Failure) null else equipment.message,
                    unavailable = unavailable,
                    staleLabel = (equipment as? DataResult.Success)?.staleness?.label,
                )
            }
        }
    }

    fun onDeleteRequested(item: TrainingEquipment) {
        _state.update { it.copy(pendingDeletion = item) }
    }

    fun onDeleteDismissed() {
        _state.update { it.copy(pendingDeletion = null) }
    }

    fun onDeleteConfirmed() {
        // If nothing is pending, for example after the dialog was dismissed, the call does
        // nothing.
        val target = _state.value.pendingDeletion ?: return
        // pendingDeletion is cleared before the launch, so the dialog closes and a second confirm
        // returns early on the line above.
        _state.update { it.copy(busy = true, pendingDeletion = null) }
        viewModelScope.launch {
            when (val result = repository.deleteEquipment(target.id)) {
                is TrainingWriteResult.Ok -> {
                    // Drop the row locally first, then refresh.
                    _state.update {
                        it.copy(
                            busy = false,
                            equipment = it.equipment.filterNot { e -> e.id == target.id },
                            notice = notice(R.string.training_deleted),
                        )
                    }
                    // Reloads to bring the list back in line with the server after the local
                    // removal.
                    refresh()
                }
                is TrainingWriteResult.Refused ->
                    _state.update { it.copy(busy = false, notice = notice(serverMessage = result.message)) }
                TrainingWriteResult.Unavailable ->
                    _state.update { it.copy(busy = false, notice = notice(R.string.training_write_unavailable)) }
            }
        }
    }

    fun onNoticeShown() {
        _state.update { it.copy(notice = null) }
    }

    /**
     * A notice is marked as an error when it carries a server message or uses the
     * write-unavailable text. With no arguments it uses the saved text.
     */
    private fun notice(
        @androidx.annotation.StringRes text: Int = R.string.training_saved,
        serverMessage: String? = null,
    ): TrainingNotice =
        TrainingNotice(
            id = ++notices,
            text = text,
            serverMessage = serverMessage,
            isError = serverMessage != null || text == R.string.training_write_unavailable,
        )

    companion object {
        // Compared with httpStatus of a failed equipment read to tell the unavailable case from an
        // error.
        const val HTTP_NOT_FOUND = 404

        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    TrainingEquipmentViewModel(
                        DataModule.trainingEquipmentRepository(context.applicationContext),
                    )
                }
            }
    }
}

@Composable
fun TrainingEquipmentRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory is remembered per context, and viewModel() returns the same instance across
    // recompositions, so the factory's initializer does not run again.
    val factory = remember(context) { TrainingEquipmentViewModel.factory(context.applicationContext) }
    val viewModel: TrainingEquipmentViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The Unit key keeps recomposition from restarting the effect. onResume runs each time the
    // lifecycle reaches RESUMED, and pausing does nothing.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose {}
    }

    TrainingEquipmentScreen(
        state = state,
        modifier = modifier,
        onCreate = { nav.openTrainingEquipmentEditor() },
        onOpen = { item -> nav.openTrainingEquipmentEditor(item.id) },
        onDeleteRequested = viewModel::onDeleteRequested,
        onDeleteDismissed = viewModel::onDeleteDismissed,
        onDeleteConfirmed = viewModel::onDeleteConfirmed,
        onRetry = viewModel::refresh,
        onNoticeShown = viewModel::onNoticeShown,
    )
}
