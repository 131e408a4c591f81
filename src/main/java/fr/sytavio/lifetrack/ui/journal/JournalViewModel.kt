/*
 * Holds the Journal screen's state as one immutable JournalUiState in a StateFlow and changes it
 * only through atomic `update` calls. Loading fetches frequent foods, recent workouts and the
 * chosen day at the same time, then merges them into the state. A result is dropped if the user
 * has moved to another date in the meantime. Deleting an entry takes two steps: a request records
 * a DeletionTarget, then a confirmation runs the deletion. Both deleting and marking a cheat day
 * reload the day when they succeed.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.ActivityRepository
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.data.cheatday.CheatDayRepository
import fr.sytavio.lifetrack.data.foods.FoodsRepository
import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.data.journal.EntryKind
import fr.sytavio.lifetrack.data.journal.JournalRepository
import fr.sytavio.lifetrack.sync.food.FrequentFood
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds what the confirm dialog shows; `isWorkout` decides whether confirmDeletion calls the
 * activity repository or the journal repository.
 */
data class DeletionTarget(
    val id: String,
    val calories: Int,
    val isWorkout: Boolean,
)

/**
 * `isLoading` starts true because the view model's init starts a load at once.
 */
data class JournalUiState(
    val date: LocalDate = LocalDate.now(),
    val isToday: Boolean = true,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    /** True once the current day's data has been successfully fetched at least once. */
    val hasData: Boolean = false,
    val day: DaySummary? = null,
    val errorMessage: String? = null,
    /** Label when showing cached data after a failed refresh. */
    val staleLabel: String? = null,
    val frequents: List<FrequentFood> = emptyList(),
    val workouts: List<Workout> = emptyList(),
    val pendingDeletion: DeletionTarget? = null,
    val isDeleting: Boolean = false,
    val deleteError: String? = null,
    val isMarkingCheatDay: Boolean = false,
    val cheatDayMessage: Int? = null,
)

/**
 * Owns the Journal screen state (no business logic in Compose).
 *
 * Loads the quick-add frequents and the selected day's totals. A failed refresh with
 * prior data keeps the cached value plus its staleness label and surfaces the error.
 */
class JournalViewModel(
    private val journal: JournalRepository,
    private val foods: FoodsRepository,
    private val activity: ActivityRepository,
    private val cheatDays: CheatDayRepository,
    private val lastRefreshedAt: () -> Instant?,
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {
    /**
     * Every write goes through `update`, which retries on contention, so launched loads and user
     * actions do not lose each other's changes.
     */
    private val _state = MutableStateFlow(JournalUiState())
    val state: StateFlow<JournalUiState> = _state.asStateFlow()

    // True once any load has completed.
    private var everLoaded = false

    /**
     * The first load is for today and does not use `firstPaint`.
     */
    init { load(date = LocalDate.now()) }

    /**
     * Reloads the shown date and keeps the current day and labels visible until the new result
     * arrives.
     */
    fun refresh() = load(date = _state.value.date)

    fun selectDate(date: LocalDate) {
        _state.update {
            // Picking the same date only turns loading back on; a different date also clears the
            // day, stale label and error so the old day's data never appears under the new date.
            if (it.date == date) it.copy(isLoading = true)
            else it.copy(
                date = date,
                isToday = date == LocalDate.now(),
                isLoading = true,
                day = null,
                staleLabel = null,
                errorMessage = null,
            )
        }
        // The update runs before the launch, so the date check inside load compares against the
        // newly selected date.
        load(date)
    }

    fun goToToday() = selectDate(LocalDate.now())

    /**
     * An offset of -1 moves back one day and +1 moves forward one.
     */
    fun shiftDay(offset: Long) = selectDate(_state.value.date.plusDays(offset))

    /** `firstPaint` shows the cached day instantly before fetching. */
    private fun load(date: LocalDate, firstPaint: Boolean = false) {
        // Overlapping loads are not cancelled; each one checks the date when it finishes and drops
        // its result if the date has changed.
        viewModelScope.launch {
            if (firstPaint) {
                // Single atomic update: cached day + clear loading in one step to avoid a
                // two-frame flash.
                journal.cachedDay(date)?.let { cached ->
                    _state.update { s ->
                        if (s.date != date) s
                        else s.copy(day = reconcile(s, cached), isLoading = false)
                    }
                }
            }
            // Fetch frequents, workouts and the day concurrently.
            val result = coroutineScope {
                // `coroutineScope` returns only after all three calls finish; an exception in one
                // cancels the others and propagates, while normal failures come back as DataResult
                // values.
                val frequentsCall = async { foods.frequents(limit = 12) }
                val workoutsCall = async { activity.recentWorkouts(limit = 20) }
                val dayCall = async { journal.day(date) }
                Triple(dayCall.await(), frequentsCall.await(), workoutsCall.await())
            }
            val (dayRes, foodsRes, workoutsRes) = result
            everLoaded = true
            // Each part falls back on its own: a failed day keeps the previous day and sets
            // errorMessage, and failed frequents or workouts keep the previous lists.
            _state.update { s ->
                if (s.date != date) return@update s // navigated away mid-flight
                s.copy(
                    isLoading = false,
                    isRefreshing = false,
                    day = when (dayRes) {
                        is DataResult.Success -> reconcile(s, dayRes.value)
                        // Keep the prior day.
                        is DataResult.Failure -> s.day
                    },
                    errorMessage = when (dayRes) {
                        is DataResult.Failure -> dayRes.message
                        else -> null
                    },
                    staleLabel = when (dayRes) {
                        is DataResult.Success -> dayRes.staleness?.label
                        is DataResult.Failure -> if (s.day != null) s.staleLabel else null
                    },
                    frequents = (foodsRes as? DataResult.Success)?.value ?: s.frequents,
                    workouts = (workoutsRes as? DataResult.Success)?.value
                        ?.filter { it.startedAt.atZone(clock.zone).toLocalDate() == date }
                        ?: s.workouts,
                )
            }
        }
    }

    /** Aligns a fetched day with the current screen state; passes it through as is. */
    private fun reconcile(state: JournalUiState, fresh: DaySummary): DaySummary = fresh

    /**
     * Reveals the pending deletion. Only KCAL entries get a card-level trailing button;
     * the goal (food) carries its own confirm-dialog CTA.
     */
    fun requestDeleteEntry(id: String) {
        // Returns silently if no day is loaded or the id is not in it.
        val entry = _state.value.day?.entries?.firstOrNull { it.id == id } ?: return
        if (entry.kind != EntryKind.KCAL) return
        _state.update {
            it.copy(
                pendingDeletion = DeletionTarget(id, entry.calories, isWorkout = false),
                deleteError = null,
            )
        }
    }

    fun requestDeleteWorkoutForJournal(id: String) {
        // The list is already limited to the shown date, so only workouts visible on screen can be
        // targeted.
        val workout = _state.value.workouts.firstOrNull { it.id == id } ?: return
        _state.update {
            it.copy(
                pendingDeletion = DeletionTarget(id, workout.caloriesBurned, isWorkout = true),
                deleteError = null,
            )
        }
    }

    fun cancelDeletion() {
        // Ignored while a deletion is running, so the dialog stays open until the request settles.
        if (_state.value.isDeleting) return
        _state.update { it.copy(pendingDeletion = null, deleteError = null) }
    }

    fun confirmDeletion() {
        val target = _state.value.pendingDeletion ?: return
        // Stops a second tap from starting a duplicate deletion.
        if (_state.value.isDeleting) return
        _state.update { it.copy(isDeleting = true, deleteError = null) }
        // The date is captured now, so the reload targets the day the deletion came from; load
        // drops that result if the user has since moved to another date.
        val date = _state.value.date
        viewModelScope.launch {
            val result = if (target.isWorkout) {
                activity.deleteWorkout(target.id)
            } else {
                journal.deleteEntry(target.id)
            }
            when (result) {
                is DataResult.Success -> {
                    // On success the dialog closes; on failure pendingDeletion stays set, so the
                    // dialog remains open and shows deleteError.
                    _state.update { it.copy(isDeleting = false, pendingDeletion = null) }
                    load(date)
                }
                is DataResult.Failure ->
                    _state.update { it.copy(isDeleting = false, deleteError = result.message) }
            }
        }
    }

    /** Marks the viewed day a cheat day — only ever for a future day. */
    fun onMarkCheatDay() {
        val repository = cheatDays
        // Pairs the repository result with the string resource shown when the mark succeeds.
        val action: suspend (LocalDate) -> Pair<DataResult<Unit>, Int> = { date ->
            repository.mark(date) to R.string.journal_cheat_day_marked
        }
        val date = _state.value.date
        // Only days strictly after today pass; today and past days return with no change, as does
        // a call made while a mark is already running.
        if (!date.isAfter(LocalDate.now()) || _state.value.isMarkingCheatDay) return
        // Clears the previous error and message so stale feedback does not stay on screen during
        // the new attempt.
        _state.update { it.copy(isMarkingCheatDay = true, errorMessage = null, cheatDayMessage = null) }
        viewModelScope.launch {
            val (result, message) = action(date)
            when (result) {
                is DataResult.Success -> {
                    _state.update {
                        it.copy(isMarkingCheatDay = false, cheatDayMessage = message)
                    }
                    // Reloads the same date so the day summary reflects the cheat-day mark.
                    load(date)
                }
                is DataResult.Failure ->
                    _state.update { it.copy(isMarkingCheatDay = false, errorMessage = result.message) }
            }
        }
    }
}
