/*
 * Holds the plan editor's form state in a single state flow and wires it to a Compose screen.
 * Loading fetches the sessions and plans lists, keeps the plan whose id matches in `existing`, and
 * copies its fields, week and read-only week view into the state. Each edit callback replaces the
 * state with an updated copy. Saving checks the name and dates, builds a draft from the state, and
 * then creates or updates depending on whether `existing` is set. The route composable gets one
 * view model per plan id, collects its state and passes stable callbacks to the screen.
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
import fr.sytavio.lifetrack.data.training.PlanDraft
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator

/**
 * Drives the "edit a training plan" screen: a plan's fields and its week days, plus superseding
 * a covering plan when a new plan is created.
 *
 * [planId] = 0 opens a fresh draft; any other id loads that plan, looked up in the plans list.
 */
class TrainingPlanEditorViewModel(
    private val repository: TrainingCatalogRepository,
    private val planId: Long,
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {
    // Only `isNew` and `startsOn` depend on the constructor. Every other field starts from the
    // state's defaults until `load` fills them in.
    private val mutable = MutableStateFlow(
        TrainingPlanEditorUiState(isNew = planId == 0L, startsOn = today()),
    )
    val state: StateFlow<TrainingPlanEditorUiState> = mutable.asStateFlow()

    /** The plan being edited, or null for a new one. */
    private var existing: TrainingPlan? = null

    // Counter for notice ids. It is incremented before each notice is built, so the first notice
    // gets 1, the next 2, and so on, and two notices with the same text still differ.
    private var notices = 0L

    // Loading starts on construction, so the screen gets data without calling `load` itself. The
    // screen only calls `load` again to retry.
    init {
        load()
    }

    /** (Re)loads the plan (when editing one) and the non-archived sessions the day pickers offer. */
    fun load() {
        viewModelScope.launch {
            // Clearing `error` here means a retry shows the loading state rather than the old
            // error.
            mutable.update { it.copy(loading = true, error = null) }
            // The two fetches run one after the other. A failed sessions fetch is not reported; it
            // just leaves the day pickers with an empty catalogue.
            val sessionsResult = repository.sessions()
            val plansResult = repository.plans()
            val sessions =
                (if (sessionsResult is DataResult.Success) sessionsResult.value else null)
                    .orEmpty()
                    .filterNot { it.archived }
            val plans = (if (plansResult is DataResult.Success) plansResult.value else null).orEmpty()
            // A plans failure stops loading only when editing an existing plan. For a new plan the
            // failure is ignored and the plans list is empty. A 404 sets `unavailable` with no
            // error message; any other status shows the failure's message as `error`.
            if (plansResult is DataResult.Failure && planId != 0L) {
                mutable.update {
                    it.copy(
                        loading = false,
                        error = plansResult.message.takeUnless { plansResult.httpStatus == HTTP_NOT_FOUND },
                        unavailable = plansResult.httpStatus == HTTP_NOT_FOUND,
                    )
                }
                return@launch
            }
            // With `planId` 0, or an id that is not in the list, `existing` stays null. The state
            // then switches to `isNew` = true, and a later save creates a plan.
            existing = plans.firstOrNull { it.id == planId }
            mutable.update { current ->
                val plan = existing
                // When there is no plan, each field keeps its current value, so reloading after
                // typing keeps the user's draft.
                val startsOn = plan?.startsOn ?: current.startsOn
                current.copy(
                    loading = false,
                    isNew = plan == null,
                    name = plan?.name ?: current.name,
                    startsOn = startsOn,
                    endsOn = plan?.endsOn ?: current.endsOn,
                    notes = plan?.notes ?: current.notes,
                    sessionsByWeekday = plan?.let {
                        // Builds a map from weekday to session id in `WEEKDAY_ORDER`, leaving out
                        // days where `sessionOn` gives null. For example, sessions only on days 1
                        // and 3 give {1→a, 3→b}.
                        WEEKDAY_ORDER.mapNotNull { weekday -> it.sessionOn(weekday)?.let { id -> weekday to id } }.toMap()
                    } ?: current.sessionsByWeekday,
                    weekIsReadOnly = plan?.hasMultiSessionDays == true,
                    weekAsRead = plan?.let { p -> WEEKDAY_ORDER.associateWith { p.sessionNamesOn(it) } } ?: emptyMap(),
                    catalogue = sessions,
                    plans = plans,
                    error = null,
                    unavailable = false,
                )
            }
        }
    }

    fun onNameChange(value: String) {
        mutable.update { it.copy(name = value, showsNameError = false) }
    }

    fun onNotesChange(value: String) {
        mutable.update { it.copy(notes = value) }
    }

    /**
     * Moving the start re-checks the supersede choice and clears an end-before-start complaint.
     */
    fun onStartsOnChange(value: LocalDate) {
        mutable.update { current ->
            // Supersede stays on only while some plan is still a candidate at the new start.
            current.copy(
                startsOn = value,
                supersede = current.supersede && current.supersedeCandidateAt(value) != null,
                showsDateError = false,
            )
        }
    }

    fun onEndsOnChange(value: LocalDate?) {
        mutable.update { it.copy(endsOn = value, showsDateError = false) }
    }

    /**
     * Assigns a session to a week day (or clears it when [sessionId] is null) and closes the
     * picker; on a read-only week the picker is only closed.
     */
    fun onSessionChange(
        weekday: Int,
        sessionId: Long?,
    ) {
        mutable.update { current ->
            if (current.weekIsReadOnly) return@update current.copy(pickerWeekday = null)
            // The map is copied before it is changed, so the previous state's map is left as it
            // was. A null id removes the day, for example {1→5} becomes {}; a non-null id replaces
            // any session already on that day.
            val week =
                current.sessionsByWeekday
                    .toMutableMap()
                    .apply { if (sessionId == null) remove(weekday) else put(weekday, sessionId) }
            current.copy(pickerWeekday = null, sessionsByWeekday = week.toMap())
        }
    }

    fun onPickerOpened(weekday: Int) {
        // On a read-only week the open request is ignored, so the picker never appears there.
        mutable.update { if (it.weekIsReadOnly) it else it.copy(pickerWeekday = weekday) }
    }

    fun onPickerDismissed() {
        mutable.update { it.copy(pickerWeekday = null) }
    }

    fun onSupersedeChange(value: Boolean) {
        mutable.update { it.copy(supersede = value) }
    }

    /**
     * Validates locally, then saves: a new plan is created and an existing one is updated.
     * [TrainingPlanEditorUiState.saved] is set only when the write succeeds; otherwise a notice
     * is shown and the screen stays for a retry.
     */
    fun onSave() {
        val current = mutable.value
        // A tap while a write is still running is ignored. `saving` is set synchronously below,
        // before the coroutine starts, so a second tap sees it at once.
        if (current.saving) return
        // The name is trimmed first, so a name of only spaces counts as empty and shows the name
        // error.
        val name = current.name.trim()
        if (name.isEmpty()) {
            mutable.update { it.copy(showsNameError = true) }
            return
        }
        val endsOn = current.endsOn
        // Only an end strictly before the start is refused. An end on the start day is accepted,
        // and a null end means no end date.
        if (endsOn != null && endsOn.isBefore(current.startsOn)) {
            mutable.update { it.copy(showsDateError = true) }
            return
        }
        // Blank notes are sent as null. A supersede id is sent only for a new plan with supersede
        // switched on, and it is still null if there is no candidate.
        val draft = PlanDraft(
            name = name,
            startsOn = current.startsOn,
            endsOn = endsOn,
            notes = current.notes.trim().ifEmpty { null },
            sessions = current.sessionsByWeekday,
            supersedePlanId = if (current.isNew && current.supersede) current.supersedeCandidate?.id else null,
        )
        mutable.update { it.copy(saving = true) }
        viewModelScope.launch {
            val plan = existing
            // The choice between create and update follows `existing`, not `planId`, so an id that
            // loaded as not found is saved as a new plan.
            when (val result = if (plan == null) repository.createPlan(draft) else repository.updatePlan(plan, draft)) {
                is TrainingWriteResult.Ok -> mutable.update { it.copy(saving = false, saved = true) }
                is TrainingWriteResult.Refused ->
                    mutable.update {
                        // A refusal keeps the screen open, clears `saving` so a retry is possible,
                        // and puts the server's message in the notice.
                        it.copy(
                            saving = false,
                            notice = TrainingNotice(++notices, R.string.training_saved, serverMessage = result.message, isError = true),
                        )
                    }
                TrainingWriteResult.Unavailable ->
                    mutable.update {
                        it.copy(
                            saving = false,
                            notice = TrainingNotice(++notices, R.string.training_write_unavailable, isError = true),
                        )
                    }
            }
        }
    }

    // Clears the notice after the screen has shown it. The next notice gets a new id from
    // `notices`.
    fun onNoticeShown() {
        mutable.update { it.copy(notice = null) }
    }

    companion object {
        /**
         * A plans fetch that fails with this status marks the plan as unavailable instead of
         * showing an error.
         */
        const val HTTP_NOT_FOUND = 404

        /** Builds the view model with a repository from [DataModule] for the plan [planId]. */
        fun factory(
            context: Context,
            planId: Long,
        ): ViewModelProvider.Factory =
            viewModelFactory {
                // The application context is used so the repository does not keep a reference to a
                // shorter-lived context. `today` keeps its default of `LocalDate.now()`.
                initializer {
                    TrainingPlanEditorViewModel(
                        repository = DataModule.trainingCatalogRepository(context.applicationContext),
                        planId = planId,
                    )
                }
            }
    }
}

/**
 * Connects the editor screen to its view model and to navigation. The view model key includes
 * `planId`, so each plan id gets its own instance in the same store. The factory is remembered per
 * `planId` and context.
 */
@Composable
fun TrainingPlanEditorRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
    planId: Long = 0L,
) {
    val context = LocalContext.current
    val viewModel =
        viewModel<TrainingPlanEditorViewModel>(
            key = "plan-editor-$planId",
            factory = remember(planId, context) { TrainingPlanEditorViewModel.factory(context.applicationContext, planId) },
        )
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The method references are remembered per view model, so the screen receives the same
    // callback instances on every recomposition.
    val onNameChange = remember(viewModel) { viewModel::onNameChange }
    val onNotesChange = remember(viewModel) { viewModel::onNotesChange }
    val onStartsOnChange = remember(viewModel) { viewModel::onStartsOnChange }
    val onEndsOnChange = remember(viewModel) { viewModel::onEndsOnChange }
    val onPickerOpened = remember(viewModel) { viewModel::onPickerOpened }
    val onPickerDismissed = remember(viewModel) { viewModel::onPickerDismissed }
    val onSessionChange = remember(viewModel) { viewModel::onSessionChange }
    val onSupersedeChange = remember(viewModel) { viewModel::onSupersedeChange }
    val onSave = remember(viewModel) { viewModel::onSave }
    val load = remember(viewModel) { viewModel::load }
    val onNoticeShown = remember(viewModel) { viewModel::onNoticeShown }
    val openTrainingSessions = remember(nav) { nav::openTrainingSessions }
    // `navigateUp` is wrapped in a lambda so the callback has the type () -> Unit.
    val navigateUp: () -> Unit = remember(nav) { { nav.navigateUp() } }

    // Retry runs `load` again, which refetches both lists. `onSaved` goes back through the
    // navigator's `navigateUp`.
    TrainingPlanEditorScreen(
        state = state,
        modifier = modifier,
        onNameChange = onNameChange,
        onNotesChange = onNotesChange,
        onStartsOnChange = onStartsOnChange,
        onEndsOnChange = onEndsOnChange,
        onPickerOpened = onPickerOpened,
        onPickerDismissed = onPickerDismissed,
        onSessionChange = onSessionChange,
        onSupersedeChange = onSupersedeChange,
        onSave = onSave,
        onRetry = load,
        onNoticeShown = onNoticeShown,
        onOpenSessions = openTrainingSessions,
        onSaved = navigateUp,
    )
}
