package fr.sytavio.lifetrack.ui.journal

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.ActivityRepository
import fr.sytavio.lifetrack.data.cheatday.CheatDayRepository
import fr.sytavio.lifetrack.data.foods.FoodsRepository
import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.data.journal.EntryMacro
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.JournalRepository
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodLogResult
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.foods.formatAmount
import java.time.Clock
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The journal screen: one day's entries grouped by meal, quick-log from
 * frequents, entry editing (amount, meal, portion, macros), delete with
 * undo, and the cheat-day mark.
 *
 * All times come from the injectable [clock].
 */
class JournalViewModel(
    private val journal: JournalRepository,
    private val foods: FoodsRepository,
    private val activity: ActivityRepository,
    /** Null when cheat days are unavailable — the cheat-day actions then do nothing. */
    private val cheatDays: CheatDayRepository? = null,
    private val clock: Clock = Clock.systemDefaultZone(),
    private val keys: () -> String = { UUID.randomUUID().toString() },
    /** The scope pending deletes commit on. By default process-scoped, so
     *  leaving the screen does not cancel a delete waiting out its undo
     *  window. */
    private val commitScope: CoroutineScope = ProcessScope,
) : ViewModel() {

    internal val _state = MutableStateFlow(JournalUiState(date = today(), today = today()))
    /** The screen's single source of truth. */
    val state: StateFlow<JournalUiState> = _state.asStateFlow()

    /** The in-flight load: a newer read cancels the previous one. */
    private var loadJob: Job? = null

    /** At least one read has completed since this instance was created. */
    private var everLoaded = false

    /** The delete waiting out its undo window, if any. */
    @Volatile
    private var pendingDelete: PendingDelete? = null

    /** The server id of the last quick-logged entry, while it can still be undone. */
    private var undoableLogId: Long? = null

    // Every message gets a new id (1, 2, 3, …), so two identical messages still count as distinct
    // events.
    private var messageCounter = 0L

    private var provisionalIds = 0L

    init {
        load(today(), firstPaint = true)
    }

    internal fun load(date: LocalDate, firstPaint: Boolean) {
        // Only the newest read may write state; an older one finishing late would overwrite the
        // current date's data.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            if (firstPaint) {
                // Refresh and resume reloads skip this so the current day stays on screen while
                // the read runs.
                _state.update { it.copy(loading = true) }
            }
            val result = journal.day(date)
            val frequents = foods.frequents(FREQUENTS_LIMIT)
            val workouts = activity.recentWorkouts(WORKOUT_LIMIT)
            // Reconciliation runs inside the update, so it sees the pending delete at the moment
            // of writing, not at the moment the read started.
            _state.update { current ->
                when (result) {
                    is DataResult.Success -> current.copy(
                        loading = false,
                        refreshing = false,
                        day = current.reconcile(result.value),
                        failure = null,
                        staleLabel = result.staleness?.label,
                        // Frequents and workouts keep their previous values when their call fails;
                        // only the workouts that started on the shown day are kept.
                        frequents = (frequents as? DataResult.Success)?.value ?: current.frequents,
                        workouts = (workouts as? DataResult.Success)?.value
                            ?.filter { it.startedAt.atZone(clock.zone).toLocalDate() == date }
                            ?: current.workouts,
                    )
                    is DataResult.Failure -> current.copy(
                        loading = false,
                        refreshing = false,
                        failure = result.message,
                    )
                }
            }
            // Set on failure too. A read cancelled by a newer one stops at a suspension point and
            // never reaches this line.
            everLoaded = true
        }
    }

    /** A freshly loaded day must not bring back the entry whose delete is pending. */
    private fun JournalUiState.reconcile(loaded: DaySummary): DaySummary =
        pendingDelete?.let { loaded.withoutEntry(it.entry.id) } ?: loaded

    // --- Navigation --------------------------------------------------------

    fun onPreviousDay() = goTo(JournalDates.previous(_state.value.date))

    /** Going forward never passes today. */
    fun onNextDay() = goTo(JournalDates.next(_state.value.date, today()))

    fun onReturnToToday() = goTo(today())

    private fun goTo(date: LocalDate) {
        val today = today()
        // Never future-dated: a forward date clamps to today.
        val clamped = if (date.isAfter(today)) today else date
        // The same date is re-entered only to leave an error, so navigating there doubles as a
        // retry.
        if (clamped == _state.value.date && !_state.value.showsError) return
        _state.update {
            // Day-specific fields are reset so the previous day's entries, workouts, cheat-day
            // mark and open editor never show under the new date.
            it.copy(
                date = clamped,
                today = today,
                loading = true,
                refreshing = false,
                day = null,
                failure = null,
                staleLabel = null,
                workouts = emptyList(),
                editing = null,
            )
        }
        load(clamped, firstPaint = true)
    }

    /**
     * The date follows the device clock only while the reader was looking
     * at today; a past day stays pinned.
     */
    fun onResume() {
        val today = today()
        val before = _state.value
        // Example: a day pinned to three days ago keeps that date on resume, while a reader on
        // today moves to the new date after midnight.
        val resumed = if (before.date == before.today) today else before.date
        _state.update { it.copy(date = resumed, today = today) }
        // load() cancels the running job. Restarting here would throw away the first read for the
        // same date and replace its loading state with a silent reload.
        if (!everLoaded && resumed == before.date) return // in-flight first load continues
        load(resumed, firstPaint = false)
    }

    /** Pull-to-refresh: the same source re-read in place. */
    fun onRefresh() {
        // The completing load clears refreshing. If a newer load cancels this one, that newer load
        // clears it.
        _state.update { it.copy(refreshing = true) }
        load(_state.value.date, firstPaint = false)
    }

    /** Explicit retry from the error state. */
    fun onRetry() {
        load(_state.value.date, firstPaint = true)
    }

    // --- Entry editor -------------------------------------------------------

    fun onOpenEntry(entry: JournalEntry) {
        _state.update {
            it.copy(
                editing = EntryEdit(
                    entry = entry,
                    quantity = entry.quantity,
                    meal = entry.meal,
                ),
            )
        }
    }

    fun onEditQuantityChange(quantity: Double) {
        _state.update { s ->
            s.copy(
                editing = s.editing?.copy(quantity = quantity, typed = null),
            )
        }
    }

    /** Enter in-place number entry, seeded with the current amount. */
    fun onEditQuantityTap() {
        _state.update { s ->
            val edit = s.editing ?: return@update s
            // Typing is not started twice, and not while a save is running.
            if (edit.typing || edit.saving) return@update s
            s.copy(editing = edit.copy(typed = formatAmount(edit.quantity)))
        }
    }

    fun onEditQuantityTyped(text: String) {
        _state.update { s -> s.copy(editing = s.editing?.copy(typed = text)) }
    }

    /** Commit the typed amount — validation lives on EntryEdit. */
    fun onEditQuantityCommit() {
        _state.update { s -> s.copy(editing = s.editing?.committed()) }
    }

    fun onEditMealChange(meal: Meal) {
        _state.update { s -> s.copy(editing = s.editing?.copy(meal = meal)) }
    }

    fun onEditPortionChange(portion: FoodPortion?) {
        _state.update { s -> s.copy(editing = s.editing?.withPortion(portion)) }
    }

    fun onEditMacroTyped(macro: EntryMacro, text: String) {
        _state.update { s ->
            val edit = s.editing
            // Also covers a closed editor, where edit is null.
            if (edit?.isEditable(macro) != true) return@update s
            s.copy(editing = edit.copy(typedMacros = edit.typedMacros + (macro to text)))
        }
    }

    fun onEditDismiss() = _state.update { it.copy(editing = null) }

    /** Apply the sheet: quantity, meal and portion; a successful save reloads the day. */
    fun onEditSave() {
        // The typed amount is committed first, so a number still being typed is what gets saved.
        val edit = _state.value.editing?.committed() ?: return
        if (!edit.canSave) return
        _state.update { it.copy(editing = edit.copy(saving = true)) }
        viewModelScope.launch {
            val result = journal.updateEntry(edit.editedEntry, edit.quantity, edit.meal, edit.portion)
            when (result) {
                is DataResult.Success -> {
                    _state.update { s ->
                        s.copy(
                            day = s.day?.withUpdatedEntry(result.value),
                            editing = null,
                            message = if (edit.movedMeal) {
                                message(R.string.journal_entry_moved, formatArgRes = edit.meal.journalLabelRes())
                            } else {
                                message(R.string.journal_entry_updated)
                            },
                        )
                    }
                    // The local update gives an immediate result; the reload then brings in
                    // whatever the server derived from the change.
                    load(_state.value.date, firstPaint = false)
                }
                is DataResult.Failure -> _state.update { s ->
                    s.copy(
                        editing = s.editing?.copy(saving = false),
                        message = message(R.string.journal_entry_update_failed, result.message),
                    )
                }
            }
        }
    }

    /** Collapse/expand one meal section — presentation only, no load. */
    fun onToggleMeal(meal: Meal) {
        _state.update { s ->
            val collapsed = if (meal in s.collapsedMeals) s.collapsedMeals - meal else s.collapsedMeals + meal
            s.copy(collapsedMeals = collapsed)
        }
    }

    // --- Delete + undo -------------------------------------------------------

    /**
     * Hides the entry at once and deletes it after [UNDO_WINDOW_MILLIS]
     * unless undone. A previous pending delete commits immediately.
     */
    fun onDeleteEntry(entry: JournalEntry) {
        // Only one delete can wait for undo. The earlier one is committed now so a single Undo
        // never has to choose between two entries.
        commitPendingDelete()
        // Undo must now target this delete. Keeping an older quick-log id would let a later Undo
        // remove that log once this delete has committed.
        undoableLogId = null
        _state.update { s ->
            s.copy(
                day = s.day?.withoutEntry(entry.id),
                editing = null,
                message = message(R.string.journal_entry_deleted, undoable = true),
            )
        }
        val job = commitScope.launch {
            // The delay runs on commitScope, not viewModelScope, so it survives the ViewModel
            // being cleared.
            delay(UNDO_WINDOW_MILLIS)
            commit(entry)
        }
        pendingDelete = PendingDelete(entry, job)
    }

    /** Restores the pending delete, or else removes the last quick-logged entry. */
    fun onUndo() {
        // Read once into a local: pendingDelete is volatile and a commit on commitScope may clear
        // it at any moment.
        val pending = pendingDelete
        if (pending != null) {
            pending.job.cancel()
            pendingDelete = null
            _state.update { s ->
                s.copy(
                    day = s.day?.withEntry(pending.entry),
                    message = message(R.string.journal_entry_restored),
                )
            }
            return
        }
        val loggedId = undoableLogId
        if (loggedId != null) {
            undoableLogId = null
            // Removed from the day before the server answers. On failure the reload below brings
            // it back.
            _state.update { s -> s.copy(busy = true, day = s.day?.withoutEntry(loggedId)) }
            viewModelScope.launch {
                val result = journal.deleteEntry(loggedId)
                _state.update { s ->
                    s.copy(
                        busy = false,
                        message = when (result) {
                            is DataResult.Success -> message(R.string.journal_log_undone)
                            is DataResult.Failure ->
                                message(R.string.journal_entry_delete_failed, result.message)
                        },
                    )
                }
                load(_state.value.date, firstPaint = false)
            }
            return
        }
        // Nothing to undo: dismiss the message instead.
        _state.update { it.copy(message = null) }
    }

    private fun commitPendingDelete() {
        val pending = pendingDelete ?: return
        pendingDelete = null
        // The delayed job is cancelled before committing at once; otherwise the timer would fire
        // later and delete the same entry a second time.
        pending.job.cancel()
        commitScope.launch { commit(pending.entry) }
    }

    /** Deletes the entry for good; a failure puts it back on the day. */
    private suspend fun commit(entry: JournalEntry) {
        // Clears the slot only if it still holds this entry. After this, Undo can no longer
        // restore an entry whose delete is already under way, and a newer pending delete stays in
        // place.
        if (pendingDelete?.entry?.id == entry.id) {
            pendingDelete = null
        }
        when (val result = journal.deleteEntry(entry.id)) {
            is DataResult.Success -> Unit
            is DataResult.Failure -> _state.update { s ->
                s.copy(
                    day = s.day?.withEntry(entry),
                    message = message(R.string.journal_entry_delete_failed, result.message),
                )
            }
        }
    }

    // --- Quick log -------------------------------------------------------------

    /** Logs a frequent food in one tap, showing a provisional entry until the log resolves. */
    fun onQuickLogFrequent(food: FrequentFood) {
        val current = _state.value
        if (current.busy || !current.canLog) return
        val now = clock.instant()
        // A food's usual meal wins; otherwise the meal is chosen from the current time in the
        // clock's zone.
        val meal = food.usualMeal ?: FoodMath.mealAt(now, clock.zone)
        val request = FoodLogRequest(
            keys(),
            JournalDates.eatenAtFor(current.date, meal, now, clock.zone),
            meal,
            food.product,
            food.usualQuantity,
            weighedCooked = food.usualWeighedCooked,
        )
        // The placeholder shows at once; on Sent the reload replaces it, on Failed it is removed
        // by its id.
        val provisional = request.toProvisionalEntry(nextProvisionalId())
        // Cleared at tap time, so an Undo pressed while this log is in flight cannot remove the
        // previous log.
        undoableLogId = null
        _state.update { s -> s.copy(busy = true, day = s.day?.withEntry(provisional)) }
        viewModelScope.launch {
            when (val result = foods.log(request)) {
                is FoodLogResult.Sent -> {
                    // entryId may be null, in which case the message is not undoable and Undo has
                    // nothing to remove.
                    undoableLogId = result.entryId
                    _state.update {
                        it.copy(
                            busy = false,
                            message = message(
                                R.string.journal_logged,
                                formatArg = food.product.name,
                                undoable = result.entryId != null,
                            ),
                        )
                    }
                    load(_state.value.date, firstPaint = false)
                }
                is FoodLogResult.Queued -> _state.update {
                    it.copy(
                        busy = false,
                        message = message(R.string.journal_logged_offline, formatArg = food.product.name),
                    )
                }
                is FoodLogResult.Failed -> _state.update { s ->
                    s.copy(
                        busy = false,
                        day = s.day?.withoutEntry(provisional.id),
                        message = message(R.string.journal_log_failed, result.serverMessage),
                    )
                }
            }
        }
    }

    // --- Cheat day -------------------------------------------------------------

    fun onMarkCheatDay() {
        val repo = cheatDays ?: return
        val current = _state.value
        if (current.cheatDayPending || !current.canMarkCheatDay) return
        // The confirmation text travels with the call so write() can report either action.
        write(current.date) { date -> repo.mark(date) to R.string.journal_cheat_day_marked }
    }

    fun onRemoveCheatDay() {
        val repo = cheatDays ?: return
        val current = _state.value
        if (current.cheatDayPending || !current.canRemoveCheatDay) return
        write(current.date) { date -> removeCheatDay(repo, date) }
    }

    /** Runs a cheat-day write; [call] returns the result and the text shown on success. */
    private fun write(date: LocalDate, call: suspend (LocalDate) -> Pair<DataResult<Unit>, Int>) {
        _state.update { it.copy(cheatDayPending = true) }
        viewModelScope.launch {
            // writeCheatDay shows the outcome and reloads only after a success; the shown mark
            // never changed on a failure.
            writeCheatDay(call, date)
            _state.update { it.copy(cheatDayPending = false) }
        }
    }

    fun onMessageShown() {
        _state.update { it.copy(message = null) }
    }

    /** [undoable] arms the Undo action on this message. A blank [literal] is dropped. */
    internal fun message(
        textRes: Int,
        literal: String? = null,
        formatArg: String? = null,
        formatArgRes: Int? = null,
        undoable: Boolean = false,
    ) = JournalMessage(
        synchronized(this) { ++messageCounter },
        textRes,
        literal?.takeUnless { it.isBlank() },
        formatArg,
        formatArgRes,
        undoable,
    )

    // Dates follow the clock's zone, so a fixed clock gives a fixed today.
    private fun today(): LocalDate = LocalDate.now(clock)

    /** Provisional entries get negative ids so they never clash with server ids. */
    private fun nextProvisionalId(): Long = --provisionalIds

    private data class PendingDelete(
        val entry: JournalEntry,
        val job: Job,
    )

    companion object {
        /** How long a delete can be undone before it commits. */
        const val UNDO_WINDOW_MILLIS = 5_000L
        private const val WORKOUT_LIMIT = 20
        private const val FREQUENTS_LIMIT = 12

        /**
         * A process-scoped scope for delete commits, so they finish after
         * the reader leaves the Journal. Supervised: one commit's failure
         * does not cancel the others.
         */
        private val ProcessScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Repositories get the application context, so they never keep a reference to the
                // context passed in.
                val appContext = context.applicationContext
                JournalViewModel(
                    journal = DataModule.journalRepository(appContext),
                    foods = DataModule.foodsRepository(appContext),
                    activity = DataModule.activityRepository(appContext),
                    cheatDays = DataModule.cheatDayRepository(appContext),
                )
            }
        }
    }
}
