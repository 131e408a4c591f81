/*
 * Drives the Sleep and Heart-rate Health sub-screens. A ViewModel keeps the period, date range,
 * series, loading/error flags and data toggle in one StateFlow, and each route composable builds
 * its own keyed instance and wires screen callbacks to it. Construction, period changes and
 * retries all go through load. It recomputes the range from today(), marks the state loading,
 * cancels any earlier read and launches one repository read chosen by kind. That read's result is
 * merged back into the state.
 */
package fr.sytavio.lifetrack.ui.health

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.StatsRepository
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the UI state of one Health-hub sub-screen (Sommeil / Fréquence
 * cardiaque): the selected [HealthPeriod] and its derived [StatsRange], and
 * the summed series read via [StatsRepository] in a single-shot read with no
 * live updates. The "Afficher les données" toggle lives here too: it is pure
 * UI state owned by the VM, like the period.
 *
 * [kind] selects which stats flow this instance exposes.
 *
 * [today] defaults to [LocalDate.now].
 */
class HealthPeriodViewModel(
    private val repository: StatsRepository,
    private val kind: HealthPeriodKind,
    private val today: () -> LocalDate = LocalDate::now,
) : ViewModel() {
    /**
     * Starts on MONTH so the state already matches the load that init launches.
     */
    private val mutable = MutableStateFlow(HealthPeriodUiState(period = HealthPeriod.MONTH))
    val state: StateFlow<HealthPeriodUiState> = mutable.asStateFlow()

    /**
     * Holds the only read allowed to write results; the previous one is cancelled so a slow older
     * read cannot overwrite a newer period's data.
     */
    private var loadJob: Job? = null

    init {
        load(HealthPeriod.MONTH)
    }

    fun onPeriodSelected(period: HealthPeriod) {
        // Reselecting the current period does nothing; a retry goes through refresh, which skips
        // this check.
        if (period == mutable.value.period) return
        load(period)
    }

    fun refresh() = load(mutable.value.period)

    /**
     * Flips only the display flag and never triggers a read.
     */
    fun onToggleData() = mutable.update { it.copy(showData = !it.showData) }

    private fun load(period: HealthPeriod) {
        // The range is rebuilt from period.days and today() on every call, so a refresh on a later
        // day shifts the window even for the same period.
        val range = StatsRange.lastDays(period.days, today())
        // Keep both series when switching a period.
        mutable.update { it.copy(loading = true, period = period, range = range) }
        // Cancelling before launching keeps at most one read in flight.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (kind) {
                // Each branch writes only its own series. On failure it sets error and clears
                // loading but keeps the previous series and staleLabel.
                HealthPeriodKind.SLEEP ->
                    when (val r = repository.sleep(range)) {
                        is DataResult.Success ->
                            mutable.update {
                                // Success clears any earlier error; staleLabel becomes null when
                                // the result carries no staleness.
                                it.copy(loading = false, sleep = r.value, error = null, staleLabel = r.staleness?.label)
                            }
                        is DataResult.Failure -> mutable.update { it.copy(loading = false, error = r.message) }
                    }
                // Same merge as the sleep branch, writing heartRate instead of sleep.
                HealthPeriodKind.HEART_RATE ->
                    when (val r = repository.heartRate(range)) {
                        is DataResult.Success ->
                            mutable.update {
                                it.copy(loading = false, heartRate = r.value, error = null, staleLabel = r.staleness?.label)
                            }
                        is DataResult.Failure -> mutable.update { it.copy(loading = false, error = r.message) }
                    }
            }
        }
    }

    companion object {
        /**
         * ViewModelProvider factory built from the Application context: the
         * [StatsRepository] is resolved via [DataModule.statsRepository].
         * [kind] selects which stats flow the instance reads.
         */
        fun factory(
            context: Context,
            kind: HealthPeriodKind,
        ): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // The application context is passed so the repository lookup never receives an
                    // Activity context.
                    HealthPeriodViewModel(DataModule.statsRepository(context.applicationContext), kind)
                }
            }
    }
}

@Composable
fun SleepRoute(
        nav: LifeTrackNavigator,
        modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered per context, so recomposition reuses the same factory instead of building a new
    // one.
    val factory =
            androidx.compose.runtime.remember(context) {
                HealthPeriodViewModel.factory(context.applicationContext, HealthPeriodKind.SLEEP)
            }
    // The distinct key keeps the sleep instance separate from the heart-rate one when both share a
    // ViewModelStore.
    val vm: HealthPeriodViewModel =
            viewModel(key = "health-period-sleep", factory = factory)
    val state by vm.state.collectAsStateWithLifecycle()
    SleepScreen(
            state = state,
            modifier = modifier,
            onPeriodSelected = vm::onPeriodSelected,
            onToggleData = vm::onToggleData,
            onRetry = vm::refresh,
    )
}

@Composable
fun HeartRateRoute(
        nav: LifeTrackNavigator,
        modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val factory =
            androidx.compose.runtime.remember(context) {
                HealthPeriodViewModel.factory(context.applicationContext, HealthPeriodKind.HEART_RATE)
            }
    // Its own key gives this route a HEART_RATE instance even if the sleep route's instance exists
    // in the same store.
    val vm: HealthPeriodViewModel =
            viewModel(key = "health-period-heart-rate", factory = factory)
    val state by vm.state.collectAsStateWithLifecycle()
    // Same wiring as the sleep route: retry calls refresh, which reloads the current period.
    HeartRateScreen(
            state = state,
            modifier = modifier,
            onPeriodSelected = vm::onPeriodSelected,
            onToggleData = vm::onToggleData,
            onRetry = vm::refresh,
    )
}
