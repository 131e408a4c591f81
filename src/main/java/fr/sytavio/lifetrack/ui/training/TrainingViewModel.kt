package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.CompletionValues
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.TrainingCheckResult
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingItem
import fr.sytavio.lifetrack.data.training.TrainingRepository
import fr.sytavio.lifetrack.data.training.TrainingSportType
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import java.time.Clock
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The training screen's state holder.
 *
 * Loads a day from [repository], ticks item completions, edits completion details, declares sport
 * types and replays the matching through [catalog], and shows notices that expire after
 * [NOTICE_MILLIS].
 */
class TrainingViewModel(
    private val repository: TrainingRepository,
    private val catalog: TrainingCatalogRepository? = null,
    private val clock: Clock = Clock.systemUTC(),
    /** The local day used when a read names none. */
    private val today: () -> LocalDate = LocalDate::now,
) : ViewModel() {

    /**
     * Both dates start at today until the first load replaces them.
     */
    private val mutable = MutableStateFlow(TrainingUiState(date = today(), now = clock.instant(), today = today()))
    val state: StateFlow<TrainingUiState> = mutable.asStateFlow()

    // Notice ids order by creation, so the expiry closes the notice it was armed for and a
    // younger notice cannot be closed early by an older one's timer.
    private var notices = 0L

    init {
        // With no argument, `load` reads today.
        viewModelScope.launch { load() }
        // The exercise catalogue is read apart from the day.
        viewModelScope.launch { loadCatalogue() }
    }

    // ── Navigation ──────────────────────────────────────────────────────────────────────────────

    /** One day back. */
    fun onPreviousDay() = goTo(mutable.value.date.minusDays(1))

    /** One day forward, when the state allows it. */
    fun onNextDay() {
        if (mutable.value.canGoForward) goTo(mutable.value.date.plusDays(1))
    }

    fun onReturnToToday() = goTo(today())

    private fun goTo(day: LocalDate) {
        // Notices from the previous day are cleared before the new day loads.
        mutable.update { it.copy(date = day, notice = null, dateMismatch = null) }
        viewModelScope.launch { load(day) }
    }

    /** Re-reads the day and the catalogue. */
    fun onResume() {
        // These are separate launches so the catalogue read does not wait for the day read.
        viewModelScope.launch { load() }
        viewModelScope.launch { loadCatalogue() }
    }

    /** Re-reads the day and the catalogue. */
    fun refresh() {
        viewModelScope.launch { load(mutable.value.date) }
        viewModelScope.launch { loadCatalogue() }
    }

    // ── Completion tick ─────────────────────────────────────────────────────────────────────────

    /**
     * The completion tick. The item shows the new state at once; a tap while its write is
     * pending, or while ticks are frozen, is ignored.
     */
    fun onToggle(item: TrainingItem, done: Boolean) {
        // A second tap on the same item while its write is pending would race the first write and
        // the rollback, so it is dropped.
        if (item.id in mutable.value.busyItems) return
        if (mutable.value.ticksFrozen) return
        // The date and the old item are captured before the state changes. The write then targets
        // the day shown at tap time even if the user navigates meanwhile, and `previous` still
        // holds the pre-tap state for rollback.
        val day = mutable.value.date
        val previous = mutable.value.day?.items?.firstOrNull { it.id == item.id }
        // The tick shows at once. The item stays in `busyItems` until `settle` runs for it.
        mutable.update { state ->
            state.copy(
                busyItems = state.busyItems + item.id,
                day = state.day?.withItem(item.id) { it.copy(done = done) },
                notice = null,
            )
        }
        viewModelScope.launch {
            when (val result = repository.setDone(item, day, done)) {
                is TrainingCheckResult.Applied -> settle(item.id) { result.item }
                // Refused or unavailable: the item goes back to how it was before the tap.
                is TrainingCheckResult.Refused -> {
                    // If the item was not in the loaded day, there is nothing to restore, and it
                    // keeps its current state.
                    settle(item.id) { previous ?: it }
                    show(notice(R.string.training_check_failed, serverMessage = result.message, isError = true))
                }
                TrainingCheckResult.Unavailable -> {
                    settle(item.id) { previous ?: it }
                    show(notice(R.string.training_check_unavailable, isError = true))
                }
            }
            // When no notice is showing, this returns at once.
            expireNotice()
        }
    }

    /**
     * Clears the busy mark and applies `transform` to the item. With no day loaded, `day` stays
     * null.
     */
    private fun settle(itemId: Long, transform: (TrainingItem) -> TrainingItem) = mutable.update { state ->
        state.copy(busyItems = state.busyItems - itemId, day = state.day?.withItem(itemId, transform))
    }

    // ── Completion detail ───────────────────────────────────────────────────────────────────────

    /** Open the edit for an item whose completion can be edited. */
    fun onEditCompletion(item: TrainingItem) {
        CompletionForm.of(item)?.let { mutable.update { s -> s.copy(editing = it) } }
    }

    fun onEditDismissed() = mutable.update { it.copy(editing = null) }

    fun onEditChange(transform: (CompletionForm) -> CompletionForm) =
        mutable.update { s -> s.copy(editing = s.editing?.let(transform)) }

    fun onEditSave() {
        val form = mutable.value.editing ?: return
        // Without a catalogue, saving does nothing and the form stays open.
        val catalog = catalog ?: return
        // The `saving` flag stops a second tap from sending a second write.
        if (form.saving) return
        mutable.update { s -> s.copy(editing = form.copy(saving = true)) }
        viewModelScope.launch {
            // The numeric fields go through the ranges given below. A note that is only whitespace
            // is sent as null.
            val result = catalog.updateCompletion(
                completionId = form.completionId,
                values = CompletionValues(
                    sets = form.sets.toIntInRange(0, 99),
                    reps = form.reps.toIntInRange(0, 999),
                    weightKg = form.weightKg.toDoubleInRange(0.0, 999.0),
                    durationMin = form.durationMin.toIntInRange(0, 1440),
                    distanceKm = form.distanceKm.toDoubleInRange(0.0, 1000.0),
                    note = form.note.trim().ifEmpty { null },
                ),
            )
            when (result) {
                is TrainingWriteResult.Ok -> {
                    mutable.update { it.copy(editing = null) }
                    // This reloads the date shown when the write returns, which may differ from
                    // the date the form was opened on.
                    load(mutable.value.date)
                }
                is TrainingWriteResult.Refused -> {
                    // This clears saving on the open form so the user can retry; a dismissed form
                    // stays closed.
                    mutable.update { it.copy(editing = it.editing?.copy(saving = false)) }
                    show(notice(R.string.training_saved, serverMessage = result.message, isError = true))
                }
                TrainingWriteResult.Unavailable -> {
                    mutable.update { it.copy(editing = it.editing?.copy(saving = false)) }
                    show(notice(R.string.training_write_unavailable, isError = true))
                }
            }
            expireNotice()
        }
    }

    // ── Client-only state ───────────────────────────────────────────────────────────────────────

    fun onToggleRule() = mutable.update { it.copy(ruleExpanded = !it.ruleExpanded) }

    // ── Sport type declaration ──────────────────────────────────────────────────────────────────

    fun onDeclareSportTypes(item: TrainingItem) {
        SportTypesForm.of(item)?.let { mutable.update { s -> s.copy(declaring = it) } }
    }

    fun onDeclareDismissed() = mutable.update { it.copy(declaring = null) }

    fun onDeclaredSportToggled(type: TrainingSportType) = mutable.update { s ->
        val form = s.declaring ?: return@update s
        // Each toggle flips membership: a selected type is removed and an unselected one is added.
        s.copy(declaring = form.copy(selected = if (type in form.selected) form.selected - type else form.selected + type))
    }

    fun onDeclareSave() {
        val form = mutable.value.declaring ?: return
        val catalog = catalog ?: return
        if (form.saving) return
        mutable.update { s -> s.copy(declaring = form.copy(saving = true)) }
        viewModelScope.launch {
            when (val result = catalog.setSportTypes(form.exerciseId, form.selected.toList())) {
                is TrainingWriteResult.Ok -> {
                    mutable.update { it.copy(declaring = null) }
                    show(notice(R.string.training_saved))
                    // Re-read the day so it shows the saved declaration.
                    load(mutable.value.date)
                }
                is TrainingWriteResult.Refused -> {
                    mutable.update { it.copy(declaring = it.declaring?.copy(saving = false)) }
                    show(notice(R.string.training_saved, serverMessage = result.message, isError = true))
                }
                TrainingWriteResult.Unavailable -> {
                    mutable.update { it.copy(declaring = it.declaring?.copy(saving = false)) }
                    show(notice(R.string.training_write_unavailable, isError = true))
                }
            }
            expireNotice()
        }
    }

    /** Replay the matching for the shown day, then re-read it. */
    fun onReplayMatching() {
        val catalog = catalog ?: return
        // Only one replay runs at a time. Skipped entries from a previous run are cleared when a
        // new one starts.
        if (mutable.value.replaying) return
        val day = mutable.value.date
        mutable.update { it.copy(replaying = true, replaySkipped = emptyList()) }
        viewModelScope.launch {
            when (val result = catalog.runMatching(day)) {
                is TrainingWriteResult.Ok -> {
                    val run = result.value
                    // The skipped entries are kept in state until the next replay starts.
                    mutable.update { it.copy(replaying = false, replaySkipped = run.skipped) }
                    // A plural count is shown only when at least one entry was created.
                    if (run.createdCount > 0) {
                        show(notice(R.string.training_replay_none, count = run.createdCount,
                            plural = R.plurals.training_replay_created))
                    } else {
                        show(notice(R.string.training_replay_none))
                    }
                    // This loads the replayed day. Because `load` sets `date`, the screen goes
                    // back to that day if the user navigated away during the replay.
                    load(day)
                }
                is TrainingWriteResult.Refused -> {
                    mutable.update { it.copy(replaying = false) }
                    show(notice(R.string.training_saved, serverMessage = result.message, isError = true))
                }
                TrainingWriteResult.Unavailable -> {
                    mutable.update { it.copy(replaying = false) }
                    show(notice(R.string.training_write_unavailable, isError = true))
                }
            }
            expireNotice()
        }
    }

    // ── Guidance ────────────────────────────────────────────────────────────────────────────────

    /** Open the guidance of an item's exercise in a sheet. */
    fun onOpenGuidance(item: TrainingItem) {
        // With no resolved exercise, no sheet opens.
        val resolved = mutable.value.exerciseOf(item) ?: return
        mutable.update { it.copy(guidance = GuidanceSheet(item.name, resolved.guidance())) }
    }

    fun onGuidanceDismissed() = mutable.update { it.copy(guidance = null) }

    private suspend fun loadCatalogue() {
        val catalog = catalog ?: return
        // An empty or failed read stores nothing, so the next resume or refresh tries again.
        if (mutable.value.exercises.isNotEmpty()) return // Read once.
        val loaded = catalog.exercises() as? DataResult.Success ?: return
        if (loaded.value.isNotEmpty()) {
            mutable.update { it.copy(exercises = loaded.value.associateBy(TrainingExercise::id)) }
        }
    }

    // ── Loading ─────────────────────────────────────────────────────────────────────────────────

    /** Reads [day] into the state; a 404 marks the user as not enrolled. */
    internal suspend fun load(day: LocalDate = today()) {
        // `date` changes before the read so the screen shows the target day while loading.
        // `dayDate` is re-read in case the local day has rolled over.
        mutable.update { it.copy(loading = true, date = day, today = today()) }
        val result = repository.day(day)
        // A newer load has moved the screen to another day, so this result is dropped.
        if (mutable.value.date != day) return
        when (result) {
            is DataResult.Success -> mutable.update {
                it.copy(
                    loading = false,
                    day = result.value,
                    date = day,
                    error = null,
                    unavailable = false,
                    today = today(),
                    staleLabel = result.staleness?.label,
                    dateMismatch = result.value.date.takeIf { date -> date != day },
                    now = clock.instant(),
                )
            }
            // HTTP_NOT_FOUND: "not enrolled" is a state the screen describes, not an error.
            is DataResult.Failure -> mutable.update {
                // Other failures keep the day already shown and set `error` alongside it.
                val unenrolled = result.httpStatus == HTTP_NOT_FOUND
                it.copy(
                    loading = false,
                    date = day,
                    today = today(),
                    error = if (unenrolled) null else result.message,
                    day = if (unenrolled) null else it.day,
                    unavailable = unenrolled,
                    now = clock.instant(),
                )
            }
        }
    }

    private fun notice(
        @StringRes res: Int,
        serverMessage: String? = null,
        isError: Boolean = false,
        count: Int? = null,
        @PluralsRes plural: Int? = null,
    ): TrainingNotice {
        // Ids start at 1 and only increase, so a newer notice always has a larger id.
        notices += 1
        return TrainingNotice(notices, res, count, plural, serverMessage, isError)
    }

    internal fun show(notice: TrainingNotice) = mutable.update { it.copy(notice = notice) }

    /** Close the current notice after [NOTICE_MILLIS], unless a newer one has replaced it. */
    internal suspend fun expireNotice() {
        // This captures the id before the delay. The update then compares against it and leaves a
        // newer notice showing.
        val mine = mutable.value.notice?.id ?: return
        delay(NOTICE_MILLIS)
        mutable.update { if (it.notice?.id == mine) it.copy(notice = null) else it }
    }

    companion object {
        private const val NOTICE_MILLIS = 6_000L
        const val HTTP_NOT_FOUND = 404

        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The application context is used so the ViewModel does not hold an Activity
                // beyond its lifetime.
                val appContext = context.applicationContext
                TrainingViewModel(
                    repository = DataModule.trainingRepository(appContext),
                    catalog = DataModule.trainingCatalogRepository(appContext),
                )
            }
        }
    }
}
