package fr.sytavio.lifetrack.ui.activity

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.ActivityCalibration
import fr.sytavio.lifetrack.data.activity.ActivityRepository
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.data.activity.WorkoutWriteResult
import fr.sytavio.lifetrack.data.layout.LayoutArrangement
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.SyncRepository
import fr.sytavio.lifetrack.sync.health.HealthDataPreferences
import fr.sytavio.lifetrack.sync.health.HealthLocalStore
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.health.HealthTypeStatus
import fr.sytavio.lifetrack.ui.layout.PhoneScreen
import fr.sytavio.lifetrack.ui.layout.rememberLayout
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.settings.startOemSettings
import fr.sytavio.lifetrack.ui.training.TrainingTodayRoute
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the activity surface: today's motion figures, the workout list,
 * and the per-workout detail with its calibration prompt.
 *
 * This ViewModel turns repository reads into immutable snapshots and user
 * intents back into repository calls.
 */
class ActivityViewModel(
    internal val repository: ActivityRepository,
    internal val sync: SyncRepository,
    private val clock: Clock = Clock.systemUTC(),
    internal val today: () -> LocalDate = TodayProvider,
    private val healthStore: HealthLocalStore? = null,
    private val healthPreferences: HealthDataPreferences = HealthDataPreferences.fixed(),
    private val zone: ZoneId = WireFormats.DEFAULT_ZONE,
) : ViewModel() {

    // The first snapshot is stamped at construction, so ages count from now, even before the
    // first load finishes.
    internal val mutable = MutableStateFlow(ActivityUiState(now = clock.instant()))

    /** Current activity state. */
    val state: StateFlow<ActivityUiState> = mutable.asStateFlow()

    // All three coroutines start at once and run concurrently. Sync-state and ticker updates can
    // land before or after the first load. Each update copies only its own fields, so none erases
    // another's.
    init {
        observeSyncState()
        startClockTicker()
        viewModelScope.launch { load() }
    }

    private fun observeSyncState() {
        viewModelScope.launch {
            // This collect never completes on its own. It ends only when viewModelScope is
            // cancelled.
            repository.syncState.collect(SyncStateCollector(this@ActivityViewModel))
        }
    }

    private fun startClockTicker() {
        viewModelScope.launch {
            // The loop never exits by itself. The cancellable delay is what stops it when
            // viewModelScope is cancelled.
            while (true) {
                delay(TICK_MILLIS)
                // Only the timestamp changes, every 30 s. This lets labels derived from now move
                // forward while no data changes.
                mutable.update { it.copy(now = clock.instant()) }
            }
        }
    }

    /** Screen resumed: refresh the sync read, the background reliability, and reload. */
    fun onResume() {
        // The steps run in order: refresh the sync read, re-read reliability, then reload. load()
        // reads reliability again.
        viewModelScope.launch {
            repository.refreshSyncState()
            val reliability = reliabilityCall()
            mutable.update { it.copy(reliability = reliability) }
            load()
        }
    }

    /** Reloads the activity data. */
    fun refresh() {
        viewModelScope.launch { load() }
    }

    /** Opens the workout editor for [workout], or a creation form when null. */
    fun onWorkoutEditorOpened(workout: Workout?) = mutable.update {
        // Opening the editor closes any detail sheet and clears the pending message. A blank form
        // is seeded with the displayed date.
        it.copy(
            workoutForm = workout?.let { existing -> WorkoutForm.of(existing, zone) }
                ?: WorkoutForm.blank(it.date),
            workoutDetail = null,
            workoutNotice = null,
        )
    }

    /** Expands or collapses the retained-energy inflow disclosure. */
    fun onEnergySessionsToggled() = mutable.update {
        it.copy(energyExpanded = !it.energyExpanded)
    }

    /** Toggles the retained-energy notice. */
    fun onEnergyNoticeToggled() = mutable.update {
        it.copy(energyNoticeVisible = !it.energyNoticeVisible)
    }

    // Counts detail opens, so only the latest open's read may land.
    private var detailGeneration = 0L

    /** Opens a workout's detail and resolves its calibration view. */
    fun onWorkoutDetailOpened(workoutId: Long) {
        val generation = ++detailGeneration
        // Paint from the list row first so the sheet is never empty, then
        // upgrade with the calibration view the repository resolves.
        mutable.value.workouts.firstOrNull { it.id == workoutId }?.let { row ->
            mutable.update { it.copy(workoutDetail = WorkoutDetailUi(workout = row, loading = true)) }
        }
        val painted = mutable.value.workoutDetail
        // With no matching list row, the sheet only appears if this read succeeds. A failure then
        // leaves workoutDetail null.
        viewModelScope.launch {
            val detail = repository.workoutDetail(workoutId)
            // The update is applied to the state current when the result arrives, not to the state
            // captured at launch.
            mutable.update { state ->
                // A newer open, or a closed or replaced sheet, leaves the state as it is.
                if (generation != detailGeneration || state.workoutDetail !== painted) return@update state
                when (detail) {
                    is DataResult.Success -> detail.value?.let { value ->
                        state.copy(
                            workoutDetail = WorkoutDetailUi(
                                workout = value.workout,
                                loading = false,
                                reference = value.reference,
                                calibration = value.calibration,
                                observation = value.observation,
                            ),
                        )
                    } ?: state.copy(workoutDetail = state.workoutDetail?.copy(loading = false))
                    is DataResult.Failure -> state.copy(
                        workoutDetail = state.workoutDetail?.copy(loading = false),
                    )
                }
            }
        }
    }

    /** Sheet dismissed. */
    fun onWorkoutDetailDismissed() = mutable.update { it.copy(workoutDetail = null) }

    /** Declares [onTreadmill] for the treadmill question on the open detail. */
    fun onWorkoutTreadmillDeclared(onTreadmill: Boolean) {
        // The id is read before launching. With no open detail, the call does nothing.
        val workoutId = mutable.value.workoutDetail?.workout?.id ?: return
        viewModelScope.launch {
            val result = repository.declareTreadmill(workoutId, onTreadmill)
            when (result) {
                WorkoutWriteResult.Ok -> {
                    // This re-opens the detail in its own coroutine. The detail refresh and load()
                    // therefore run concurrently.
                    onWorkoutDetailOpened(workoutId)
                    load()
                }
                is WorkoutWriteResult.Refused ->
                    mutable.update { it.copy(error = result.message) }
            }
        }
    }

    /** Closes the editor without saving. */
    fun onWorkoutEditorDismissed() = mutable.update {
        it.copy(workoutForm = null, workoutPendingDeletion = false)
    }

    /** Applies one field change to the open form. */
    fun onWorkoutFormChange(transform: WorkoutForm.() -> WorkoutForm) = mutable.update { state ->
        state.copy(workoutForm = state.workoutForm?.transform())
    }

    /** Saves the open form (creates when it has no id, updates otherwise). */
    fun onWorkoutSave() {
        val form = mutable.value.workoutForm ?: return
        // saving is set synchronously below, before the launch. A second tap during the write
        // returns here.
        if (form.saving) return
        // A null draft means the form can't be converted. The form is flagged incomplete and
        // nothing is written.
        val draft = form.toDraft(zone)
        if (draft == null) {
            mutable.update { it.copy(workoutForm = form.copy(showsTimeError = true)) }
            return
        }
        // The end must be strictly after the start. Equal instants are rejected too.
        if (!draft.endedAt.isAfter(draft.startedAt)) {
            mutable.update { it.copy(workoutForm = form.copy(showsOrderError = true)) }
            return
        }
        mutable.update { it.copy(workoutForm = form.copy(saving = true, showsTimeError = false, showsOrderError = false)) }
        viewModelScope.launch {
            // A null workoutId creates a new workout; otherwise the existing one is updated.
            val result = repository.saveWorkout(form.workoutId, draft)
            when (result) {
                WorkoutWriteResult.Ok -> {
                    mutable.update { it.copy(workoutForm = null, workoutNotice = R.string.activity_workout_saved) }
                    load()
                }
                is WorkoutWriteResult.Refused ->
                    mutable.update { it.copy(workoutForm = it.workoutForm?.copy(saving = false), error = result.message) }
            }
        }
    }

    /** Asks for delete confirmation. */
    fun onWorkoutDeleteRequested() = mutable.update { it.copy(workoutPendingDeletion = true) }

    /** Confirmation dismissed. */
    fun onWorkoutDeleteDismissed() = mutable.update { it.copy(workoutPendingDeletion = false) }

    /** Confirms deletion of the open form's workout. */
    fun onWorkoutDeleteConfirmed() {
        // A blank creation form has no id, so confirming there does nothing. The confirm dialog is
        // closed before the delete result is known.
        val workoutId = mutable.value.workoutForm?.workoutId ?: return
        mutable.update { it.copy(workoutPendingDeletion = false) }
        viewModelScope.launch {
            when (val result = repository.deleteWorkout(workoutId)) {
                WorkoutWriteResult.Ok -> {
                    mutable.update { it.copy(workoutForm = null, workoutNotice = R.string.activity_workout_deleted) }
                    load()
                }
                is WorkoutWriteResult.Refused ->
                    mutable.update { it.copy(error = result.message) }
            }
        }
    }

    /** Opens the daily-steps-goal editor, seeded with the current [ActivityUiState.stepsGoal]. */
    fun onStepsGoalOpened() {
        // The editor can't open until stepsGoal has loaded at least once.
        val goal = mutable.value.stepsGoal ?: return
        // Opening this editor closes the other sheets, so only one editor shows at a time.
        mutable.update {
            it.copy(
                workoutForm = null,
                workoutDetail = null,
                calibrationForm = null,
                stepsGoalForm = StepsGoalForm.of(goal),
            )
        }
    }

    /** Editor dismissed without saving. */
    fun onStepsGoalDismissed() = mutable.update { it.copy(stepsGoalForm = null) }

    /** Applies the user's typed value to the open steps-goal form. */
    fun onStepsGoalChanged(raw: String) = mutable.update { state ->
        state.copy(stepsGoalForm = state.stepsGoalForm?.copy(value = raw, error = null))
    }

    /** Resets the open steps-goal form back to the default goal. */
    fun onStepsGoalReset() = mutable.update { state ->
        val form = state.stepsGoalForm ?: return@update state
        // This only rewrites the text. Nothing is persisted until onStepsGoalSave.
        state.copy(stepsGoalForm = form.copy(value = form.goal.defaultStepsGoal.toString(), error = null))
    }

    /** Saves the open steps-goal form back to the repository. */
    fun onStepsGoalSave() {
        val form = mutable.value.stepsGoalForm ?: return
        if (!form.canSave) return
        // Both canSave and a parsed value are required. Either failing makes the save a no-op.
        val steps = form.parsed ?: return
        mutable.update { it.copy(stepsGoalForm = form.copy(saving = true, error = null)) }
        viewModelScope.launch {
            when (val result = repository.setStepsGoal(steps)) {
                is DataResult.Success -> {
                    // The saved goal is shown immediately. The reload that follows re-reads it
                    // anyway.
                    mutable.update { it.copy(stepsGoal = result.value, stepsGoalForm = null) }
                    load()
                }
                is DataResult.Failure -> mutable.update {
                    // The error is written to the form as it is now. If the editor was dismissed
                    // meanwhile, the error is dropped.
                    it.copy(stepsGoalForm = it.stepsGoalForm?.copy(saving = false, error = result.message))
                }
            }
        }
    }

    /** Opens the calibration editor seeded from the current ledger. */
    fun onCalibrationOpened() = mutable.update {
        it.copy(
            calibrationForm = CalibrationForm.of(it.calibration),
            workoutForm = null,
            workoutDetail = null,
        )
    }

    /** Editor dismissed without saving. */
    fun onCalibrationDismissed() = mutable.update { it.copy(calibrationForm = null) }

    /** Eligible-workout picker selection. */
    fun onCalibrationSelected(workoutId: Long) =
        updateForm { it.copy(selectedWorkoutId = workoutId, onTreadmill = false, error = null) }

    /** Reported-measure field change. */
    fun onCalibrationReferenceChanged(raw: String) =
        updateForm { it.copy(referenceKcal = raw, error = null) }

    /** Treadmill toggle for the selected observation. */
    fun onCalibrationTreadmillChanged(checked: Boolean) =
        updateForm { it.copy(onTreadmill = checked) }

    /** Reference-basis toggle for the next observation. */
    fun onCalibrationBasisChanged(basis: ReferenceBasis) =
        updateForm { it.copy(basis = basis, error = null) }

    /** Standalone reference-basis setting, applied to the ledger directly. */
    fun onReferenceBasisSet(basis: ReferenceBasis) {
        viewModelScope.launch {
            when (val result = repository.setReferenceBasis(basis)) {
                is DataResult.Success -> {
                    mutable.update { it.copy(calibration = result.value) }
                    load()
                }
                is DataResult.Failure -> mutable.update { it.copy(error = result.message) }
            }
        }
    }

    /** Expands or collapses the manual-factor disclosure. */
    fun onCalibrationManualToggled() =
        updateForm { it.copy(manualOpen = !it.manualOpen) }

    /** Manual-factor field change. */
    fun onCalibrationManualChanged(raw: String) =
        updateForm { it.copy(manualPer100 = raw, error = null) }

    /** Saves the selected observation. */
    fun onCalibrationSave() {
        val form = mutable.value.calibrationForm ?: return
        val workoutId = form.selectedWorkoutId ?: return
        val reference = form.parsedReference ?: return
        if (form.saving) return
        updateForm { it.copy(saving = true, error = null) }
        viewModelScope.launch { calibrationSave(form, workoutId, reference) }
    }

    /** Saves a manual factor. */
    fun onCalibrationManualSave() {
        val form = mutable.value.calibrationForm ?: return
        val factor = form.parsedManual ?: return
        if (form.saving) return
        updateForm { it.copy(saving = true, error = null) }
        viewModelScope.launch { apply(repository.setManualFactor(factor)) }
    }

    /** Clears the manual factor, returning to the derived one. */
    fun onCalibrationManualCleared() {
        // Proceeds only when the form is open and not already saving. A null form compares unequal
        // to false and returns.
        if (mutable.value.calibrationForm?.saving != false) return
        updateForm { it.copy(saving = true, error = null) }
        viewModelScope.launch { apply(repository.setManualFactor(null)) }
    }

    /** A drop-the-outlier tap asks for confirmation, naming the observation. */
    fun onObservationDropRequested(observationId: Long) =
        mutable.update { it.copy(observationPendingDeletion = observationId) }

    /** Confirmation dismissed. */
    fun onObservationDropDismissed() =
        mutable.update { it.copy(observationPendingDeletion = null) }

    /** Confirmed drop: the observation is deleted from the ledger. */
    fun onObservationDropConfirmed() {
        val observationId = mutable.value.observationPendingDeletion ?: return
        mutable.update { it.copy(observationPendingDeletion = null) }
        viewModelScope.launch {
            when (val result = repository.deleteObservation(observationId)) {
                is DataResult.Success -> {
                    mutable.update { it.copy(calibration = result.value) }
                    load()
                }
                is DataResult.Failure ->
                    mutable.update { it.copy(error = result.message) }
            }
        }
    }

    // Shared by observation and manual-factor saves. Success closes the editor and reloads;
    // failure keeps it open with the message.
    internal suspend fun apply(result: DataResult<ActivityCalibration?>) = when (result) {
        is DataResult.Success -> {
            mutable.update { it.copy(calibration = result.value, calibrationForm = null) }
            load()
        }
        is DataResult.Failure ->
            updateForm { it.copy(saving = false, error = result.message) }
    }

    /**
     * Manual "Sync now" from the activity screen: runs an incremental sync,
     * then re-reads the background reliability and reloads.
     */
    fun onSyncNow() {
        // The syncing flag prevents overlapping manual syncs. It is set before launching, so a
        // quick second tap is ignored.
        if (mutable.value.syncing) return
        mutable.update { it.copy(syncing = true) }
        viewModelScope.launch {
            sync.syncNow(SyncMode.INCREMENTAL)
            mutable.update {
                // Reliability is cleared until it is re-read after the sync, so the value from
                // before the sync isn't shown.
                it.copy(syncing = false, reliability = null, now = clock.instant())
            }
            val reliability = reliabilityCall()
            mutable.update { it.copy(reliability = reliability) }
            load()
        }
    }

    // This does nothing while no calibration form is open.
    private fun updateForm(transform: (CalibrationForm) -> CalibrationForm) =
        mutable.update { state ->
            state.copy(calibrationForm = state.calibrationForm?.let(transform))
        }

    // coroutineScope waits for all six reads, which run in parallel. If one throws, the others are
    // cancelled and the exception propagates. A Failure result keeps the previous value for that
    // field. error comes only from the day read, so a successful day read clears any earlier
    // error.
    private suspend fun load() = coroutineScope {
        mutable.update { it.copy(loading = true) }
        val day = async { dayCall() }
        val workouts = async { workoutsCall() }
        val reliability = async { reliabilityCall() }
        val health = async { healthCall() }
        val calibration = async { calibrationCall() }
        val stepsGoalRead = async { stepsGoalCall() }
        val result = day.await()
        val listResult = workouts.await()
        val backgroundReliability = reliability.await()
        val snapshot = health.await()
        val calibrationResult = calibration.await()
        val goalResult = stepsGoalRead.await()
        val date = today()
        mutable.update { state ->
            state.copy(
                loading = false,
                today = (result as? DataResult.Success)?.value ?: state.today,
                workouts = (listResult as? DataResult.Success)?.value ?: state.workouts,
                reliability = backgroundReliability,
                error = (result as? DataResult.Failure)?.message,
                staleLabel = (result as? DataResult.Success)?.staleness?.label,
                now = clock.instant(),
                date = date,
                health = snapshot,
                bmrKcalPerDay = healthStore?.read()?.bmrKcalPerDay,
                zone = zone,
                calibration = (calibrationResult as? DataResult.Success)?.value ?: state.calibration,
                stepsGoal = (goalResult as? DataResult.Success)?.value ?: state.stepsGoal,
            )
        }
    }

    /** Builds the health panel from the local store, the enabled types and the granted permissions. */
    internal suspend fun healthPanel(): HealthPanelUi {
        // Without a local health store, an empty panel is returned, and no preferences or
        // permissions are read.
        val store = healthStore ?: return HealthPanelUi()
        val snapshot = store.read()
        val enabled = healthPreferences.enabled()
        val granted = sync.grantedPermissions()
        return HealthPanelUi(
            snapshot.days,
            HealthTypeStatus.of(HealthDataType.SLEEP, enabled, granted, snapshot),
            HealthTypeStatus.of(HealthDataType.HEART_RATE, enabled, granted, snapshot),
        )
    }

    companion object {
        /** Workout list depth. */
        private const val WORKOUT_LIMIT = 20

        /** Cadence of the wall-clock refresh behind [ActivityUiState.now]. */
        private const val TICK_MILLIS = 30_000L

        /**
         * Returns a [ViewModelProvider.Factory] whose initializer reads the
         * data and sync singletons from [DataModule], [ServiceLocator] and [SyncModule].
         */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Only the application context reaches the singletons, so the ViewModel never
                // holds an Activity.
                val appContext = context.applicationContext
                // clock, today and zone keep their defaults here: system UTC clock,
                // TodayProvider and WireFormats.DEFAULT_ZONE.
                ActivityViewModel(
                    repository = DataModule.activityRepository(appContext),
                    sync = ServiceLocator.syncRepository(appContext),
                    healthStore = SyncModule.healthLocalStore(appContext),
                    healthPreferences = SyncModule.healthDataPreferences(appContext),
                )
            }
        }
    }
}

@Composable
fun ActivityRoute(
    nav: LifeTrackNavigator,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on context so the factory is rebuilt only when the context changes. It gets the
    // application context because the ViewModel outlives configuration changes and must not keep
    // an Activity.
    val factory = remember(context) { ActivityViewModel.factory(context.applicationContext) }
    // The factory is used only when no ActivityViewModel exists yet for the current
    // ViewModelStoreOwner; later calls return the existing instance.
    val model: ActivityViewModel = viewModel(factory = factory)
    // Collection stops while the lifecycle is below STARTED, so state is not collected in the
    // background.
    val state by model.state.collectAsStateWithLifecycle()
    // Runs model.onResume on every ON_RESUME, including the first one and each return from the
    // settings screens this route opens. onPauseOrDispose must end the block, and it is empty, so
    // nothing runs on pause.
    LifecycleResumeEffect(Unit) {
        model.onResume()
        onPauseOrDispose {}
    }
    val onSyncNow = model::onSyncNow
    val onRefresh = model::refresh
    val openSyncSettings = nav::openSyncSettings
    // Rebuilt only when model, nav or context changes, so ActivityScreen gets the same actions
    // instance across state-only recompositions.
    val actions = remember(model, nav, context) {
        ActivityActions(
            onSyncNow = onSyncNow,
            onRetry = onRefresh,
            onOpenSyncSettings = openSyncSettings,
            // Opens the system settings page for the given OEM target.
            onOpenOemSetting = { oem -> context.startOemSettings(oem) },
            // The workout "edit planned" editor.
            onWorkoutEditorOpened = model::onWorkoutEditorOpened,
            onWorkoutEditorDismissed = model::onWorkoutEditorDismissed,
            // The energy card sessions toggle and the notice toggle.
            onEnergySessionsToggled = model::onEnergySessionsToggled,
            onEnergyNoticeToggled = model::onEnergyNoticeToggled,
            // The workout detail sheet, the workout form and delete with confirmation.
            onWorkoutDetailOpened = model::onWorkoutDetailOpened,
            onWorkoutDetailDismissed = model::onWorkoutDetailDismissed,
            onWorkoutFormChange = model::onWorkoutFormChange,
            onWorkoutSave = model::onWorkoutSave,
            onWorkoutDeleteRequested = model::onWorkoutDeleteRequested,
            onWorkoutDeleteDismissed = model::onWorkoutDeleteDismissed,
            onWorkoutDeleteConfirmed = model::onWorkoutDeleteConfirmed,
            // Treadmill declaration on a workout.
            onWorkoutTreadmillDeclared = model::onWorkoutTreadmillDeclared,
            // Calibration factor + steps goal modals + observation drop.
            onCalibrationOpened = model::onCalibrationOpened,
            onStepsGoalOpened = model::onStepsGoalOpened,
            onObservationDropRequested = model::onObservationDropRequested,
            onObservationDropDismissed = model::onObservationDropDismissed,
            onObservationDropConfirmed = model::onObservationDropConfirmed,
            // The calibration factor editor's secondary actions — the basis radios,
            // the manual override's switch/draft/save/drop, and cancel.
            onSetReferenceBasis = model::onReferenceBasisSet,
            calibration = CalibrationActions(
                onSelect = model::onCalibrationSelected,
                onReferenceChange = model::onCalibrationReferenceChanged,
                onTreadmillChange = model::onCalibrationTreadmillChanged,
                onBasisChange = model::onCalibrationBasisChanged,
                onSave = model::onCalibrationSave,
                onManualToggle = model::onCalibrationManualToggled,
                onManualChange = model::onCalibrationManualChanged,
                onManualSave = model::onCalibrationManualSave,
                onManualClear = model::onCalibrationManualCleared,
                onDismiss = model::onCalibrationDismissed,
            ),
            stepsGoal = StepsGoalActions(
                onChange = model::onStepsGoalChanged,
                onSave = model::onStepsGoalSave,
                onReset = model::onStepsGoalReset,
                onDismiss = model::onStepsGoalDismissed,
            ),
        )
    }

    // The Activity blocks visible in the phone layout; rebuilt only when the
    // layout changes.
    val layout by rememberLayout()
    val visibleBlocks = remember(layout) {
        // Only catalogue ids are passed in, so a block in the saved phone layout that is not in
        // ActivityBlockCatalogue.ALL cannot show up here.
        LayoutArrangement.visible(
            ActivityBlockCatalogue.ALL.map { it.id },
            layout.phone(PhoneScreen.ACTIVITY.id),
        )
    }

    // The card navigations pass stable navigator refs, so `ActivityScreen`
    // can skip when only `state` changes.
    val onOpenSleepFromSnapshot = remember(nav) { nav::openSleep }
    val onOpenHeartRateFromSnapshot = remember(nav) { nav::openHeartRate }
    val onOpenTrainingFromSnapshot = remember(nav) { nav::openTraining }
    val onOpenTrainingProgramFromCard = remember(nav) { nav::openTrainingProgram }
    val onOpenTrainingSessionsFromCard = remember(nav) { nav::openTrainingSessions }
    val onOpenTrainingHistoryFromCard = remember(nav) { nav::openTrainingHistory }

    ActivityScreen(
        state = state,
        actions = actions,
        modifier = modifier,
        trainingCard = { TrainingTodayRoute(nav) },
        onOpenSleep = onOpenSleepFromSnapshot,
        onOpenHeartRate = onOpenHeartRateFromSnapshot,
        onOpenTraining = onOpenTrainingFromSnapshot,
        onOpenTrainingProgram = onOpenTrainingProgramFromCard,
        onOpenTrainingSessions = onOpenTrainingSessionsFromCard,
        onOpenTrainingHistory = onOpenTrainingHistoryFromCard,
        blockOrder = visibleBlocks,
    )
}
