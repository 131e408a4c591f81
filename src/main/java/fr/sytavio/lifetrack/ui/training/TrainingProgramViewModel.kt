/*
 * Loads the training plan list from the catalog repository into one StateFlow of UI state and runs
 * plan deletion as a request, then confirm or dismiss, sequence. A refresh sets loading, then
 * either stores plans, staleness label and date, or records the not-found state or an error.
 * Confirming a deletion needs a pending plan, removes it locally on success and reloads. Outcomes
 * appear as numbered notices that the screen clears. The route builds the view model through its
 * factory, collects state and refreshes on each resume.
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
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.TrainingPlan
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import java.time.LocalDate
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

class TrainingProgramViewModel(
    private val repository: TrainingCatalogRepository,
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {

    // today() is read here and again on each successful load, so the displayed date follows the
    // clock across refreshes.
    private val mutable = MutableStateFlow(TrainingProgramUiState(today = today()))
    val state: StateFlow<TrainingProgramUiState> = mutable.asStateFlow()
    // Source of notice ids; each notice takes the next value, starting at 1, so two notices with
    // identical text still differ.
    private var notices = 0L

    // Refresh on every resume.
    init { refresh() }
    fun onResume() = refresh()

    fun refresh() {
        viewModelScope.launch {
            // Only loading changes here, so the previous plans and error stay in the state until
            // the result arrives.
            mutable.update { it.copy(loading = true) }
            when (val result = repository.plans()) {
                is DataResult.Success -> mutable.update {
                    it.copy(
                        loading = false,
                        plans = result.value,
                        staleLabel = result.staleness?.label,
                        unavailable = false,
                        error = null,
                        today = today(),
                    )
                }

                is DataResult.Failure -> {
                    // On failure the plans and staleLabel from the last success are kept; only
                    // loading, unavailable and error change.
                    val notFound = result.httpStatus == HTTP_NOT_FOUND
                    mutable.update {
                        it.copy(
                            loading = false,
                            unavailable = notFound,
                            // A 404 is shown as the not-found state rather than as a message.
                            error = if (notFound) null else result.message,
                        )
                    }
                }
            }
        }
    }

    fun onDeleteRequested(plan: TrainingPlan) = mutable.update { it.copy(pendingDeletion = plan) }
    fun onDeleteDismissed() = mutable.update { it.copy(pendingDeletion = null) }

    fun onDeleteConfirmed() {
        // With no pending plan, such as after a dismissal or an earlier confirm, this returns at
        // once, so a second tap cannot start a second delete.
        val plan = mutable.value.pendingDeletion ?: return
        mutable.update { it.copy(pendingDeletion = null, busy = true) }
        viewModelScope.launch {
            when (val result = repository.deletePlan(plan.id)) {
                is TrainingWriteResult.Ok -> {
                    mutable.update {
                        it.copy(
                            busy = false,
                            plans = it.plans.filterNot { p -> p.id == plan.id },
                            notice = notice(R.string.training_deleted),
                        )
                    }
                    refresh()
                }

                is TrainingWriteResult.Refused ->
                    mutable.update {
                        // A refusal carries the server's message, which makes the notice an error
                        // while its text stays the default saved string.
                        it.copy(busy = false, notice = notice(serverMessage = result.message))
                    }

                TrainingWriteResult.Unavailable ->
                    mutable.update {
                        it.copy(
                            busy = false,
                            notice = notice(R.string.training_write_unavailable),
                        )
                    }
            }
        }
    }

    fun onNoticeShown() = mutable.update { it.copy(notice = null) }

    // Examples: notice(R.string.training_deleted) gives isError false; notice(serverMessage = "x")
    // gives true; notice(R.string.training_write_unavailable) gives true.
    private fun notice(text: Int = R.string.training_saved, serverMessage: String? = null) =
        TrainingNotice(
            id = ++notices,
            text = text,
            serverMessage = serverMessage,
            isError = serverMessage != null || text == R.string.training_write_unavailable,
        )

    companion object {
        const val HTTP_NOT_FOUND = 404

        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            // Only the application context reaches the repository.
            initializer { TrainingProgramViewModel(DataModule.trainingCatalogRepository(context.applicationContext)) }
        }
    }
}

@Composable
fun TrainingProgramRoute(
    navigator: LifeTrackNavigator,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Keyed on context so the factory is built once per context rather than on each recomposition.
    val factory = remember(context) {
        TrainingProgramViewModel.factory(context.applicationContext)
    }
    val viewModel = viewModel<TrainingProgramViewModel>(factory = factory)
    val uiState by viewModel.state.collectAsStateWithLifecycle()

    // Calls onResume, and so refresh, each time the lifecycle resumes; nothing is done on pause or
    // dispose.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose {}
    }

    TrainingProgramScreen(
        state = uiState,
        modifier = modifier,
        onCreate = { navigator.openTrainingPlanEditor() },
        onEdit = { plan -> navigator.openTrainingPlanEditor(plan.id) },
        onOpenSessions = navigator::openTrainingSessions,
        onOpenEquipment = navigator::openTrainingEquipment,
        onOpenHistory = navigator::openTrainingHistory,
        onDeleteRequested = viewModel::onDeleteRequested,
        onDeleteDismissed = viewModel::onDeleteDismissed,
        onDeleteConfirmed = viewModel::onDeleteConfirmed,
        onRetry = viewModel::refresh,
        onNoticeShown = viewModel::onNoticeShown
    )
}
