/*
 * Holds the training history screen's state in one state flow that the screen collects, and every
 * load writes its result back into it with update. Period changes, refresh and exercise selection
 * start coroutines that fetch the activity, the exercise list or one exercise's progress over a
 * date window that ends on the injected today. The activity and progress loads each keep their
 * job, so a newer request cancels the older one before it can overwrite the state. The route
 * composable builds the view model through the companion factory and passes its three callbacks to
 * the screen.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.training.ActivityDay
import fr.sytavio.lifetrack.data.training.ActivityStatus
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * View model for the training history screen: the activity over a selectable period,
 * the non-archived exercises, and the selected exercise's progress.
 * A 404 ([DataResult.Failure.httpStatus]) from the activity query sets the screen's
 * not-found state instead of an error message.
 */
class TrainingHistoryViewModel(
    private val repository: TrainingCatalogRepository,
    private val today: () -> LocalDate = LocalDate::now,
) : ViewModel() {

    /**
     * Writers all go through update, so coroutines finishing together each apply their change to
     * the latest state rather than a stale copy.
     */
    private val mutable = MutableStateFlow(TrainingHistoryUiState())
    val state: StateFlow<TrainingHistoryUiState> = mutable.asStateFlow()

    /**
     * Kept so the next load of the same kind can cancel a request still in flight; the exercise
     * list load keeps no job.
     */
    private var loadJob: Job? = null
    private var progressJob: Job? = null

    /**
     * Starts on the month period with no exercise selected, so no progress is fetched yet.
     */
    init {
        load(TrainingPeriod.MONTH)
        loadExercises()
    }

    /** Switches to [period] if it differs, reloading the activity and the selected exercise's progress. */
    fun onPeriodSelected(period: TrainingPeriod) {
        // Picking the current period again is a no-op and starts no request.
        if (period == mutable.value.period) return
        load(period)
        mutable.value.selectedExerciseId?.let { loadProgress(it, period) }
    }

    /** Re-fetches the exercise list and the activity for the current period. */
    fun refresh() {
        load(mutable.value.period)
        loadExercises()
    }

    /** Selects [exerciseId] (or none), clears the previous progress and loads the new one. */
    fun onExerciseSelected(exerciseId: Long?) {
        // Cancelled here as well because a null selection never reaches loadProgress, and a late
        // reply for the old exercise would otherwise fill progress after it was cleared.
        progressJob?.cancel()
        mutable.update { it.copy(selectedExerciseId = exerciseId, progress = null, progressLoading = false) }
        if (exerciseId != null) loadProgress(exerciseId, mutable.value.period)
    }

    private fun load(period: TrainingPeriod) {
        val to = today()
        // The window includes today, so a period of 7 days ending on the 10th starts on the 4th.
        val from = to.minusDays(period.days - 1)
        // The new period and window are published before the request, while the previous activity
        // stays in state until a success replaces it.
        mutable.update { it.copy(loading = true, period = period, from = from, to = to) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = repository.activity(from, to)) {
                is DataResult.Success -> mutable.update {
                    it.copy(
                        loading = false,
                        activity = result.value,
                        error = null,
                        unavailable = false,
                    )
                }
                is DataResult.Failure -> mutable.update {
                    // A 404 shows the not-found state with no message; any other failure shows its
                    // message with unavailable false and keeps the last activity.
                    val missing = result.httpStatus == HTTP_NOT_FOUND
                    it.copy(
                        loading = false,
                        unavailable = missing,
                        error = if (missing) null else result.message,
                    )
                }
            }
        }
    }

    private fun loadExercises() {
        viewModelScope.launch {
            when (val result = repository.exercises()) {
                is DataResult.Success -> mutable.update {
                    // On failure nothing is written, so the list keeps whatever an earlier success
                    // left, or stays empty.
                    it.copy(exercises = result.value.filterNot { ex -> ex.archived })
                }
                is DataResult.Failure -> Unit // the picker just stays empty
            }
        }
    }

    private fun loadProgress(exerciseId: Long, period: TrainingPeriod) {
        val to = today()
        val from = to.minusDays(period.days - 1)
        mutable.update { it.copy(progressLoading = true) }
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            val result = repository.exerciseProgress(exerciseId, from, to)
            mutable.update {
                // Any failure leaves progress null with no error shown, the same as having no
                // progress.
                it.copy(progressLoading = false, progress = (result as? DataResult.Success)?.value)
            }
        }
    }

    companion object {
        const val HTTP_NOT_FOUND = 404

        /** View model factory wiring the training repository from the application context. */
        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // The application context outlives the activity, and today keeps its default
                    // clock.
                    val appContext = context.applicationContext
                    TrainingHistoryViewModel(repository = DataModule.trainingCatalogRepository(appContext))
                }
            }
    }
}

/**
 * Maps the day's status to its string resource through the status's own label.
 */
@StringRes
fun ActivityDay.statusRes(): Int = status.labelRes()

// Ordre d'affichage des statuts d'activité.
val ActivityStatusOrder = listOf(
    ActivityStatus.DONE,
    ActivityStatus.PLANNED,
    ActivityStatus.DONE_UNPLANNED,
    ActivityStatus.REST,
)

@Composable
fun TrainingHistoryRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Remembered per context so the factory is not rebuilt on each recomposition; viewModel() uses
    // it only when no instance exists yet for the owner.
    val factory = remember(context) { TrainingHistoryViewModel.factory(context.applicationContext) }
    val viewModel: TrainingHistoryViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Arguments are positional: the period, exercise and refresh callbacks must stay in the order
    // the screen declares them.
    TrainingHistoryScreen(
        state,
        modifier,
        viewModel::onPeriodSelected,
        viewModel::onExerciseSelected,
        viewModel::refresh,
    )
}
