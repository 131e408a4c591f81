package fr.sytavio.lifetrack.ui.training

import android.content.Context

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.LiveItem
import fr.sytavio.lifetrack.data.training.LiveScreen
import fr.sytavio.lifetrack.data.training.LiveSessionMode
import fr.sytavio.lifetrack.data.training.LiveSet
import fr.sytavio.lifetrack.data.training.LiveWrite
import fr.sytavio.lifetrack.data.training.TrainingLiveRepository
import fr.sytavio.lifetrack.data.training.TrainingPlanningRepository

import java.time.Instant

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
 * The live-logging surface. Sequences **only** through the server-projected [LiveScreen]: the
 * verbs mutate, then each success re-projects and the whole screen is re-derived — the "current"
 * exercise/set is never computed client-side.
 *
 * Writes are single-shot: a busy flag guards against a rapid-tap double-submit, and a failed
 * write leaves the draft intact so the retry is explicit. Every mutation runs on
 * [viewModelScope], never the composable, so it completes across a rotation.
 */
class TrainingLiveViewModel(
    private val repository: TrainingLiveRepository,
    /**
     * The planning repository the minimal authored rule is read from. Nullable so a test
     * supplying only the live repository simply skips that read.
     */
    private val planning: TrainingPlanningRepository? = null,
    /** The clock the overrun offset is measured against; injectable so a test pins "now". */
    private val now: () -> Instant = { Instant.now() },
) : ViewModel() {

    private val mutable = MutableStateFlow(TrainingLiveUiState())
    val state: StateFlow<TrainingLiveUiState> = mutable.asStateFlow()

    private var noticeCounter = 0L

    /**
     * The "start / replace the other session" confirmation's pending target — the session the user
     * chose to start while another is open — so its result can re-drive the exact same start. A
     * conflict must be re-confirmed, never auto-retried; the first attempt declines the replace.
     */
    private var pendingStart: Long? = null

    /**
     * The [LiveSessionMode] chosen for [pendingStart] — captured at the start so the "replace"
     * re-drive re-sends the SAME mode.
     */
    private var pendingMode: LiveSessionMode = LiveSessionMode.FULL

    init {
        // The first projection loads as soon as the view model exists, before any onResume.
        refresh()
    }

    /** Called by the screen whenever it (re)appears; re-inspects the session and re-projects. */
    fun onResume() = refresh()

    /**
     * Re-inspects the openable session and re-projects. When a session is open the logging form is
     * drawn from the projection's own current item; otherwise the startable list is loaded for the
     * choice.
     */
    fun refresh() {
        viewModelScope.launch {
            mutable.update { it.copy(loading = true) }
            when (val result = repository.screen()) {
                is DataResult.Success -> {
                    // A refresh never forces the draft, so resuming keeps an in-progress entry for
                    // the same item.
                    apply(result.value, forceDraft = false)
                    mutable.update {
                        it.copy(
                            loading = false,
                            error = null,
                            unavailable = false,
                            staleLabel = result.staleness?.label,
                        )
                    }
                    // No open session → project the startable list for the start screen.
                    if (mutable.value.session == null) loadStartable()
                }
                is DataResult.Failure -> {
                    // A 404 on the screen read is shown as the not-found state with no error
                    // message. Any other failure keeps the server's message.
                    val notFound = result.httpStatus == HTTP_NOT_FOUND
                    mutable.update {
                        it.copy(
                            loading = false,
                            unavailable = notFound,
                            error = if (notFound) null else result.message,
                        )
                    }
                }
            }
        }
    }

    private suspend fun loadStartable() {
        when (val result = repository.startable()) {
            is DataResult.Success -> mutable.update { it.copy(startable = result.value) }
            is DataResult.Failure -> mutable.update { it.copy(notice = notice(serverMessage = result.message)) }
        }
        // The minimal authored rule rides its own read.
        loadMinimalRule()
    }

    /**
     * Reads the authored minimal-session rule for the start screen. Best-effort: a failed read
     * leaves [TrainingLiveUiState.minimal] untouched.
     */
    private suspend fun loadMinimalRule() {
        // Without a planning repository the minimal rule is never read.
        val repo = planning ?: return
        when (val result = repo.planning()) {
            is DataResult.Success -> mutable.update { it.copy(minimal = result.value.minimal) }
            is DataResult.Failure -> Unit // best-effort
        }
    }

    /**
     * Explicitly starts the live session from a startable item. [replace] acts only on a confirmed
     * conflict ("replace the other session"); the server settles it. [mode] is the explicit
     * **minimal/full** mode — the default when omitted. Busy-guarded, settled from the server's
     * result — never a local open/advance model.
     */
    fun onStart(
        sessionId: Long,
        replace: Boolean = false,
        mode: LiveSessionMode = LiveSessionMode.FULL,
    ) {
        // The busy check comes before recording the pending target, so a tap that is ignored never
        // redirects a later "replace".
        if (mutable.value.busy) return
        pendingStart = sessionId
        pendingMode = mode
        // Starting clears any earlier conflict. A new Busy result raises a fresh one.
        mutable.update { it.copy(busy = true, conflict = null) }
        viewModelScope.launch {
            settle(repository.start(sessionId, replace = replace, mode = mode), forceDraft = true)
        }
    }

    /**
     * Stages the minimal/full mode the user picks on the start screen so the subsequent
     * tap-to-start carries it. A local pick only — it loads nothing.
     */
    fun onModeChosen(mode: LiveSessionMode) {
        mutable.update { it.copy(startMode = mode) }
    }

    /**
     * An open-session mode **switch**: stages the mode locally, then re-drives the start path with
     * it so the server settles the switch and the screen re-projects. Busy-guarded through
     * [onStart] so a rapid second pick does not double-submit.
     *
     * No-op without an open session id (a startable / not-found screen has no session to switch).
     */
    fun onModeSwitched(mode: LiveSessionMode) {
        // With no open session this returns before the mode chip is changed.
        val sessionId = mutable.value.session?.summary?.sessionId ?: return
        if (mutable.value.busy) return
        // Stage the picked mode locally so the chip reflects it at once, then mutate the server.
        mutable.update { it.copy(startMode = mode) }
        // A switch never confirms a replace. A conflict surfaces through the Busy result like any
        // other start.
        onStart(sessionId, replace = false, mode = mode)
    }

    /** "Resume the other session": return to the start screen, re-inspecting the openable session. */
    fun onResumeOther() {
        mutable.update { it.copy(conflict = null) }
        refresh()
    }

    /** "Replace the other session": re-drive the chosen start confirming the server-side replace. */
    fun onReplaceOther() {
        // The pending target stays set after use, so "replace" always re-drives the most recent
        // start attempt with its mode.
        val target = pendingStart ?: return
        onStart(target, replace = true, mode = pendingMode)
    }

    fun onConflictDismissed() = mutable.update { it.copy(conflict = null) }

    // --- The current exercise's entry -----------------------------------------------------

    /**
     * Focuses [itemId] for logging and resets its draft from the item. An id the open session
     * does not know is ignored.
     */
    fun onFocusItem(itemId: Long) {
        val item = mutable.value.session?.item(itemId) ?: return
        mutable.update { it.copy(focusedItemId = itemId, draft = SetEntry.of(item)) }
    }

    /** Toggles the inline coaching omnibox open/closed (a display-only disclosure). */
    fun onToggleGuidance() = mutable.update { it.copy(guidanceOpen = !it.guidanceOpen) }

    /**
     * Edits the entry on the submit card ([inEditor] false) or the detail editor (true). [transform]
     * receives the live draft and returns the next copy; a null draft is left untouched (no active item).
     */
    fun onEntryChange(inEditor: Boolean, transform: (SetEntry) -> SetEntry) {
        mutable.update {
            if (inEditor) it.copy(editing = it.editing?.let(transform))
            else it.copy(draft = it.draft?.let(transform))
        }
    }

    /**
     * Steps the weight to the next (or previous) rung of the active item's server-shipped load
     * ladder; an item without equipment steps over an empty ladder.
     */
    fun onLoadStep(inEditor: Boolean, up: Boolean) {
        // With no equipment or no ladder, the step works over an empty list.
        val loads = itemOf(inEditor)?.equipment?.availableLoadsKg ?: emptyList()
        // A draft with no weight yet steps from 0.0.
        onEntryChange(inEditor) { it.copy(weightKg = nextLoadKg(loads, it.weightKg ?: 0.0, up)) }
    }

    /**
     * Steps the speed to the next (or previous) rung of the active item's server-shipped speed
     * ladder — the cardio twin of [onLoadStep].
     */
    fun onSpeedStep(inEditor: Boolean, up: Boolean) {
        val speeds = itemOf(inEditor)?.equipment?.availableSpeedsKmh ?: emptyList()
        onEntryChange(inEditor) {
            it.copy(speedKmh = nextSpeedKmh(speeds, it.speedKmh ?: 0.0, up))
        }
    }

    /**
     * Toggles the independent other-side rep axis. Enabling seeds it at the current [SetEntry.amount]
     * unless already set; disabling clears it.
     */
    fun onOtherSideToggled(inEditor: Boolean, enabled: Boolean) {
        // An existing other-side value is kept when re-enabling. With amount 12 and otherSide
        // null, enabling sets 12; with otherSide 10 it stays 10.
        onEntryChange(inEditor) { e -> e.copy(otherSide = if (enabled) e.otherSide ?: e.amount else null) }
    }

    // --- Inline exact number entry -------------------------------------------------------
    // The stepper ± is for fine adjustment; typing here is the exact capture: local edits, one
    // entry change on commit.

    /** Opens exact entry on [target] with an empty text. */
    fun onExactRequested(target: LiveExactTarget, inEditor: Boolean) {
        mutable.update { it.copy(exact = LiveExactEntry(target, text = "", inEditor = inEditor)) }
    }

    /** Mirrors the new exact-entry text verbatim. */
    fun onExactTyped(text: String) {
        mutable.update { state -> state.copy(exact = state.exact?.copy(text = text)) }
    }

    /** Backing out/away changes nothing — exact entry never wrote. */
    fun onExactDismissed() = mutable.update { it.copy(exact = null) }

    /** Closes exact entry and commits a parseable, in-range value to its axis. */
    fun onExactCommitted() {
        val exact = mutable.value.exact ?: return
        // Exact entry closes before parsing, so text that does not parse or falls out of range is
        // dropped and the draft keeps its previous value.
        mutable.update { it.copy(exact = null) }
        when (exact.target) {
            // Weight accepts 0.0..999.0 and speed accepts 0.0..99.0, both inclusive.
            LiveExactTarget.WEIGHT -> exact.text.toDoubleInRange(0.0, 999.0)?.let { kg ->
                onEntryChange(exact.inEditor) { e -> e.copy(weightKg = kg) }
            }
            LiveExactTarget.SPEED -> exact.text.toDoubleInRange(0.0, MAX_SPEED_KMH)?.let { v ->
                onEntryChange(exact.inEditor) { e -> e.copy(speedKmh = v) }
            }
            // Counts accept whole numbers 0..999 only and are stored on the Double axes, so "12"
            // becomes 12.0.
            LiveExactTarget.AMOUNT -> exact.text.toIntInRange(0, 999)?.let { n ->
                onEntryChange(exact.inEditor) { e -> e.copy(amount = n.toDouble()) }
            }
            LiveExactTarget.OTHER_SIDE -> exact.text.toIntInRange(0, 999)?.let { n ->
                onEntryChange(exact.inEditor) { e -> e.copy(otherSide = n.toDouble()) }
            }
        }
    }

    // --- Set mutation (the server re-derives the projection after each) -------------------

    /** Logs a set for the active item. Guards a rapid-tap double-submit. */
    fun onPostSet() {
        val draft = mutable.value.draft
        if (draft == null || mutable.value.busy) return
        // Any earlier notice is cleared so the result of this write replaces it.
        mutable.update { it.copy(busy = true, notice = null) }
        viewModelScope.launch { settle(repository.logSet(draft.toDraft()), forceDraft = true) }
    }

    /** Opens the tap-to-edit detail editor pre-filled from an already-logged set. */
    fun onEditSet(set: LiveSet) {
        val item = mutable.value.session?.item(set.sessionItemId) ?: return
        mutable.update { it.copy(editing = SetEntry.of(item, set)) }
    }

    fun onEditDismissed() = mutable.update { it.copy(editing = null) }

    /** Saves the edited set in place (corrects the value, never a second entry). */
    fun onEditSave() {
        // Only an entry carrying a set id can be saved in place. Without one this is a no-op.
        val target = mutable.value.editing?.setId ?: return
        val edited = mutable.value.editing ?: return
        if (mutable.value.busy) return
        mutable.update { it.copy(busy = true, notice = null) }
        viewModelScope.launch {
            val result = repository.updateSet(target, edited.toDraft())
            // The editor closes only on Ok, so a refused or unavailable save leaves the edited
            // values open for retry. Settling with forceDraft false keeps the entry card's own
            // draft untouched.
            if (result is LiveWrite.Ok) mutable.update { it.copy(editing = null) }
            settle(result, forceDraft = false)
        }
    }

    /** Raises the confirm-deletion overlay for a set — never an instant destructive delete. */
    fun onDeleteRequested(set: LiveSet) = mutable.update { it.copy(pendingDeletion = set) }

    fun onDeleteDismissed() = mutable.update { it.copy(pendingDeletion = null) }

    /**
     * Deletes the confirmed set and clears the editor, then re-projects from the server's result.
     */
    fun onDeleteConfirmed() {
        val target = mutable.value.pendingDeletion?.id ?: return
        if (mutable.value.busy) return
        // The editor and the deletion overlay close before the request, whatever its outcome.
        mutable.update { it.copy(busy = true, notice = null, editing = null, pendingDeletion = null) }
        viewModelScope.launch { settle(repository.deleteSet(target), forceDraft = true) }
    }

    // --- Session close ---------------------------------------------------------------------

    fun onFinishRequested() = mutable.update { it.copy(closing = LiveClosing.FINISH) }

    fun onAbandonRequested() = mutable.update { it.copy(closing = LiveClosing.ABANDON) }

    fun onClosingDismissed() = mutable.update { it.copy(closing = null) }

    /**
     * Executes the previewed irreversible action: **Abandon** closes the open session on the
     * server and returns to the start state; **Finish** completes it and shows the server's close
     * report. Busy-guarded.
     */
    fun onClosingConfirmed() {
        val mode = mutable.value.closing ?: return
        if (mutable.value.busy) return
        mutable.update { it.copy(busy = true, notice = null, closing = null) }
        viewModelScope.launch {
            val result = when (mode) {
                LiveClosing.FINISH -> repository.finish()
                LiveClosing.ABANDON -> repository.abandon()
            }
            when (result) {
                is LiveWrite.Ok -> {
                    // The close report is shown only for Finish. Both then refresh.
                    val report = result.value
                    if (mode == LiveClosing.FINISH) {
                        mutable.update { it.copy(busy = false, report = report) }
                        // Re-project behind the report, so closing it shows the start screen.
                        refresh()
                    } else {
                        // Re-project to the start screen so nothing of the closed session lingers.
                        mutable.update { it.copy(busy = false) }
                        // The refresh re-inspects the server, which leaves no open session and
                        // loads the startable list.
                        refresh()
                    }
                }
                is LiveWrite.Busy ->
                    mutable.update { it.copy(busy = false, conflict = result.conflict) }
                is LiveWrite.Refused -> mutable.update {
                    it.copy(busy = false, notice = notice(serverMessage = result.message))
                }
                LiveWrite.Unavailable -> mutable.update {
                    it.copy(busy = false, notice = notice(R.string.training_write_unavailable))
                }
            }
        }
    }

    /** Dismisses the finished-session report. */
    fun onReportDismissed() {
        mutable.update { it.copy(report = null) }
    }

    fun onNoticeShown() = mutable.update { it.copy(notice = null) }

    // --- Internals ---------------------------------------------------------------------

    /** The exercise the set controls act on: the editor's copy or the entry card's item. */
    private fun itemOf(inEditor: Boolean): LiveItem? {
        val state = mutable.value
        // The detail editor and the entry card can target different items, so the ladder comes
        // from whichever one is being edited.
        val target = if (inEditor) state.editing?.itemId else state.draft?.itemId
        return state.session?.item(target)
    }

    /**
     * Re-derives the whole screen from a settled server projection. A focused item is kept while
     * it is still incomplete; otherwise the server's current item (or the first item) is active.
     * The active draft is preserved for the SAME active item so an in-progress correction isn't
     * clobbered; otherwise it is re-seeded from the item. The clock offset is re-anchored to the
     * server's `now`.
     */
    private fun apply(screen: LiveScreen, forceDraft: Boolean) {
        mutable.update { current ->
            // Only an open session is shown as live.
            val live = screen.session?.takeIf { it.state.isOpen }
            // The user's focus survives only while that item still exists in the open session and
            // is not complete. Otherwise it drops to null so the server's current item takes over.
            val focused = current.focusedItemId
                ?.let { live?.item(it) }
                ?.takeIf { !it.isComplete }
                ?.sessionItemId
            // Active item fallback order: the kept focus, then the server's current item, then the
            // first item. With no open session this is null, and the draft below is cleared.
            val active = live?.item(focused)
                ?: live?.item(live.currentItemId)
                ?: live?.items?.firstOrNull()
            val draft = current.draft
            // A write that succeeded with forceDraft true (start, logged set, delete) always
            // re-seeds the draft from the item. A refresh or an edit save keeps the draft only
            // when it still belongs to the same active item. For example, a weight typed for item
            // 7 survives a resume while item 7 stays active, but is replaced once item 8 becomes
            // active.
            val keepDraft = !forceDraft && draft != null && active != null && draft.itemId == active.sessionItemId
            current.copy(
                screen = screen,
                focusedItemId = focused,
                draft = if (active == null) null else if (keepDraft) draft else SetEntry.of(active),
                clockOffsetS = clockOffsetSeconds(screen.now, now()),
            )
        }
    }

    // Every outcome clears busy, so the next single-shot write is allowed again.
    private fun settle(result: LiveWrite<LiveScreen>, forceDraft: Boolean) {
        when (result) {
            is LiveWrite.Ok -> {
                apply(result.value, forceDraft)
                mutable.update { it.copy(busy = false, error = null, unavailable = false) }
            }
            is LiveWrite.Busy -> mutable.update { it.copy(busy = false, conflict = result.conflict) }
            is LiveWrite.Refused ->
                // The draft is kept so the retry is explicit; the server's explanation rides verbatim.
                mutable.update {
                    it.copy(busy = false, notice = notice(serverMessage = result.message))
                }
            LiveWrite.Unavailable ->
                mutable.update { it.copy(busy = false, notice = notice(R.string.training_write_unavailable)) }
        }
    }

    private fun notice(
        @StringRes text: Int = R.string.training_saved,
        serverMessage: String? = null,
    ): TrainingNotice {
        // Each notice gets a fresh id, so two identical refusals in a row still count as separate
        // notices.
        noticeCounter += 1
        return TrainingNotice(
            id = noticeCounter,
            text = text,
            serverMessage = serverMessage,
            // A refusal or an unavailable write can be retried.
            isError = serverMessage != null || text == R.string.training_write_unavailable,
        )
    }

    companion object {
        /** The HTTP status treated as "nothing to show" on a screen read. */
        const val HTTP_NOT_FOUND = 404

        /** Builds the logging VM from the data module's repositories (no DI). */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The repositories receive the application context rather than the caller's
                // context, which may be shorter-lived.
                val app = context.applicationContext
                TrainingLiveViewModel(
                    repository = DataModule.trainingLiveRepository(app),
                    planning = DataModule.trainingPlanningRepository(app),
                )
            }
        }
    }
}

// ─── Stateful route ──────────────────────────────────────────────────────────

/**
 * The stateful route for the live-session screen. Owns the [TrainingLiveViewModel] and the
 * lifecycle effect, then hands the collected state and a remembered callback bundle to the pure
 * [TrainingLiveScreen].
 */
@Composable
fun TrainingLiveRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The factory is rebuilt only when the context changes, and it receives the application
    // context because the view model can outlive the Activity.
    val vm: TrainingLiveViewModel = viewModel(
        factory = remember(context) { TrainingLiveViewModel.factory(context.applicationContext) },
    )

    val state by vm.state.collectAsStateWithLifecycle()

    // Notify the view model each time the screen resumes; nothing to undo on pause or dispose.
    LifecycleResumeEffect(Unit) {
        vm.onResume()
        onPauseOrDispose { }
    }

    // Keyed on vm, so the bundle keeps its identity across recompositions. Because of that,
    // onStart reads vm.state.value at click time; capturing the collected state here would freeze
    // the first value.
    val actions = remember(vm) {
        TrainingLiveActions(
            onRetry = vm::refresh,
            // Plain start with the mode currently held in the state.
            onStart = { id -> vm.onStart(id, mode = vm.state.value.startMode) },
            onModeChosen = vm::onModeChosen,
            onModeSwitched = vm::onModeSwitched,
            onResumeOther = vm::onResumeOther,
            onReplaceOther = vm::onReplaceOther,
            onConflictDismissed = vm::onConflictDismissed,
            onFocusItem = vm::onFocusItem,
            onToggleGuidance = vm::onToggleGuidance,
            onEntryChange = vm::onEntryChange,
            onLoadStep = vm::onLoadStep,
            onSpeedStep = vm::onSpeedStep,
            onOtherSideToggled = vm::onOtherSideToggled,
            onExactRequested = vm::onExactRequested,
            onExactTyped = vm::onExactTyped,
            onExactDismissed = vm::onExactDismissed,
            onExactCommitted = vm::onExactCommitted,
            onPostSet = vm::onPostSet,
            onEditSet = vm::onEditSet,
            onEditDismissed = vm::onEditDismissed,
            onEditSave = vm::onEditSave,
            onDeleteRequested = vm::onDeleteRequested,
            onDeleteDismissed = vm::onDeleteDismissed,
            onDeleteConfirmed = vm::onDeleteConfirmed,
            onFinishRequested = vm::onFinishRequested,
            onAbandonRequested = vm::onAbandonRequested,
            onClosingDismissed = vm::onClosingDismissed,
            onClosingConfirmed = vm::onClosingConfirmed,
            onReportDismissed = vm::onReportDismissed,
            onNoticeShown = vm::onNoticeShown,
        )
    }
    // Remembered so the screen receives the same function reference on every recomposition until
    // nav changes.
    val openSessions = remember(nav) { nav::openTrainingSessions }

    // openSessions is passed by position after named arguments, which Kotlin accepts only if every
    // argument sits in its declared position, so it binds to the fourth parameter.
    TrainingLiveScreen(
        state = state,
        actions = actions,
        modifier = modifier,
        openSessions,
    )
}
