package fr.sytavio.lifetrack.ui.stats

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.ActivityRepository
import fr.sytavio.lifetrack.data.stats.StatsRepository
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.health.HealthDataPreferences
import fr.sytavio.lifetrack.sync.health.HealthLocalStore
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.health.HealthTypeStatus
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
                recentWorkoutCount = null,
                error = null,
                authProblem = false,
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
                val authProblem = allFailed && failures.any { it.isAuthProblem }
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
                        kpis = (dashboardResult as? DataResult.Success)?.value,
                        recentWorkoutCount = recentWorkouts,
                        error = error,
                        authProblem = authProblem,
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
        // isAvailable is always true here. isGranted is inferred from whether the snapshot has
        // ever seen that type.
        return HealthPanelUi(
            days = snapshot.days,
            sleep = HealthTypeStatus(HealthDataType.SLEEP, isEnabled = HealthDataType.SLEEP in enabled, isAvailable = true, isGranted = !snapshot.neverSeen("SLEEP")),
            heartRate = HealthTypeStatus(HealthDataType.HEART_RATE, isEnabled = HealthDataType.HEART_RATE in enabled, isAvailable = true, isGranted = !snapshot.neverSeen("HEART_RATE")),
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
