package fr.sytavio.lifetrack.ui.stats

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
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.ActivityRepository
import fr.sytavio.lifetrack.data.stats.StatsRepository
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.health.HealthDataPreferences
import fr.sytavio.lifetrack.sync.health.HealthLocalStore
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.health.HealthTypeStatus
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the Stats dashboard.
 *
 * Holds one [StatsUiState] as a [StateFlow] and refetches the per-period aggregates whenever the
 * selected [period] changes, issuing the three range-scoped calls ([StatsRepository.weight],
 * [StatsRepository.nutrition], [StatsRepository.activity]) in parallel. The all-time dashboard
 * KPIs and the recent workouts are fetched in the same batch on every load.
 *
 * When every stats call fails, the first failure becomes [StatsUiState.error]
 * (+ [StatsUiState.authProblem]).
 *
 * The "today" reference and the zone are injected ([today], [zone]) so range math can use a
 * fixed date.
 *
 * The repositories are injected; [factory] wires the real ones from a [Context].
 */
class StatsViewModel(
    private val stats: StatsRepository,
    private val activity: ActivityRepository,
    private val today: () -> LocalDate = { LocalDate.now() },
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val healthStore: HealthLocalStore? = null,
    private val healthPreferences: HealthDataPreferences = HealthDataPreferences.fixed(),
) : ViewModel() {

    private val mutable = MutableStateFlow(StatsUiState(period = DEFAULT_PERIOD, range = DEFAULT_PERIOD.range(today())))
    val state: StateFlow<StatsUiState> = mutable.asStateFlow()

    init {
        // Calls load directly because onSelectPeriod would no-op on the period already in the
        // initial state.
        load(DEFAULT_PERIOD)
    }

    /** Select a preset range and refetch against it. Re-selecting the active period no-ops. */
    fun onSelectPeriod(period: StatsPeriod) {
        // load sets the period synchronously, so repeated taps on a period that is still loading
        // do not refetch.
        if (period == mutable.value.period) return
        load(period)
    }

    /** Toggle the raw data drill-down panel. */
    fun onToggleData() {
        mutable.update { it.copy(showData = !it.showData) }
    }

    /** Retry the current range. */
    fun refresh() {
        load(mutable.value.period)
    }

    /** Mark loading, publish the new range, then issue every fetch in parallel. */
    private fun load(period: StatsPeriod) {
        // The range is computed once and captured, so every fetch and the workout filter use the
        // same dates even if the day rolls over mid-load.
        val range = period.range(today())
        // kpis, health and staleLabel are not cleared, so their previous values stay visible while
        // loading.
        mutable.update {
            it.copy(
                period = period,
                range = range,
                loading = true,
                // Clear stale series so the screen shows the loader, not the prior range's data.
                weight = null,
                nutrition = null,
                activity = null,
                sessions = null,
                error = null,
                authRequired = false,
            )
        }
        // An exception thrown by any call cancels the others, and the state update below never
        // runs.
        viewModelScope.launch {
            // Run the five calls concurrently, including the period-independent dashboard call.
            coroutineScope {
                val weightDeferred = async { stats.weight(range) }
                val nutritionDeferred = async { stats.nutrition(range) }
                val activityDeferred = async { stats.activity(range) }
                val dashboardDeferred = async { stats.dashboard() }
                // Only the latest WORKOUT_WINDOW workouts are fetched, so the in-range count can
                // never exceed 200. Both range ends are inclusive, in [zone].
                val workoutsDeferred = async { activity.recentWorkouts(WORKOUT_WINDOW) }
                val weight = weightDeferred.await()
                val nutrition = nutritionDeferred.await()
                val activityResult = activityDeferred.await()
                val dashboardResult = dashboardDeferred.await()
                val workouts = workoutsDeferred.await()

                // The workouts result is left out of the failure and staleness checks, so its
                // failure only leaves recentWorkoutCount null.
                val failures = listOf(weight, nutrition, activityResult, dashboardResult)
                    .filterIsInstance<DataResult.Failure>()
                // Surface an error only when every call failed.
                // A partially-stale range still renders, tagged with the staleness indicator.
                val allFailed = failures.size == 4
                // Order is weight, nutrition, activity, dashboard, so the weight failure's message
                // is the one shown.
                val error = if (allFailed) failures.firstOrNull()?.message else null
                val authProblem = allFailed && failures.any { it.isAuthProblem() }
                // Takes the label of the first result in that same order that both succeeded and
                // carries staleness.
                val staleLabel = listOf(weight, nutrition, activityResult, dashboardResult)
                    .filterIsInstance<DataResult.Success<*>>()
                    .firstNotNullOfOrNull { it.staleness?.label }

                // Count the recent workouts that started within the active range.
                val recentWorkouts = (workouts as? DataResult.Success)?.value
                    ?.count { it.startedAt.atZone(zone).toLocalDate().let { day -> !day.isBefore(range.from) && !day.isAfter(range.to) } }

                // Local health panel from the on-device store.
                val health = healthPanel()

                // Only the period is compared, so a response from an earlier load of the same
                // period, such as a second refresh, is still applied, and the last one to finish
                // wins.
                mutable.update { current ->
                    // Drop a stale response if the user already switched period while we waited.
                    if (current.period != period) current else current.copy(
                        loading = false,
                        weight = (weight as? DataResult.Success)?.value,
                        nutrition = (nutrition as? DataResult.Success)?.value,
                        activity = (activityResult as? DataResult.Success)?.value,
                        dashboard = (dashboardResult as? DataResult.Success)?.value,
                        sessions = recentWorkouts,
                        error = error,
                        authRequired = authProblem,
                        staleLabel = staleLabel,
                        health = health,
                    )
                }
            }
        }
    }

    /**
     * Builds the local health panel from the on-device store. A missing store or empty read
     * yields the empty panel.
     */
    private fun healthPanel(): HealthPanelUi {
        val store = healthStore ?: return HealthPanelUi()
        val snapshot = store.read() ?: return HealthPanelUi()
        val enabled = healthPreferences.enabled()
        // granted is always true here. everSeen is inferred from whether the snapshot has ever
        // seen that type.
        return HealthPanelUi(
            days = snapshot.days,
            sleep = HealthTypeStatus(HealthDataType.SLEEP, consented = HealthDataType.SLEEP in enabled, granted = true, everSeen = !snapshot.neverSeen("SLEEP")),
            heartRate = HealthTypeStatus(HealthDataType.HEART_RATE, consented = HealthDataType.HEART_RATE in enabled, granted = true, everSeen = !snapshot.neverSeen("HEART_RATE")),
        )
    }

    companion object {
        /** Default range when the dashboard opens. */
        val DEFAULT_PERIOD: StatsPeriod = StatsPeriod.MONTH

        /** How many recent workouts to scan for the in-range workout count. */
        private const val WORKOUT_WINDOW = 200

        /**
         * Builds a [StatsViewModel] wired to the real repositories from [context].
         */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The ViewModel and repositories get the application context rather than the one
                // passed in.
                val app = context.applicationContext
                // today and zone keep their defaults, the system date and the zone at construction
                // time.
                StatsViewModel(
                    stats = DataModule.statsRepository(app),
                    activity = DataModule.activityRepository(app),
                    healthStore = SyncModule.healthLocalStore(app),
                    healthPreferences = SyncModule.healthDataPreferences(app),
                )
            }
        }
    }
}

/** `true` pour un refus d'authentification ([SyncFailure.UNAUTHORIZED], [SyncFailure.FORBIDDEN] ou HTTP 401). */
private fun DataResult.Failure.isAuthProblem(): Boolean =
    failure == SyncFailure.UNAUTHORIZED ||
        failure == SyncFailure.FORBIDDEN ||
        httpStatus == 401

/**
 * Adaptateur Compose : relaie l'état du [StatsViewModel] et les intentions au [StatsScreen].
 * [nav] reçoit les navigations vers les réglages et vers le poids.
 */
@Composable
fun StatsRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered per context and built from the application context, so the factory does not
    // capture the Activity and recomposition does not rebuild it.
    val factory = remember(context) { StatsViewModel.factory(context.applicationContext) }
    val viewModel: StatsViewModel = viewModel(factory = factory)
    // Collection pauses while the lifecycle is below STARTED, so no state updates reach the screen
    // in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on viewModel and nav so StatsActions keeps the same instance across recompositions and
    // is rebuilt only when either changes.
    val actions = remember(viewModel, nav) {
        StatsActions(
            onSelectPeriod = viewModel::onSelectPeriod,
            onToggleData = viewModel::onToggleData,
            onRetry = viewModel::refresh,
            onOpenSettings = nav::openSettings,
            onOpenWeighIns = nav::openWeight,
        )
    }
    StatsScreen(state = state, actions = actions, modifier = modifier)
}
