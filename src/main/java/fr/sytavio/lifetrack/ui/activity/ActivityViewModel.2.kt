package fr.sytavio.lifetrack.ui.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.layout.LayoutArrangement
import fr.sytavio.lifetrack.ui.layout.PhoneScreen
import fr.sytavio.lifetrack.ui.layout.rememberLayout
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.settings.startOemSettings
import fr.sytavio.lifetrack.ui.training.TrainingTodayRoute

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
            onRefresh = onRefresh,
            onOpenSyncSettings = openSyncSettings,
            // Opens the system settings page for the given OEM target.
            onOpenAppSettings = { oem -> context.startOemSettings(oem) },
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
            onReferenceBasisSet = model::onReferenceBasisSet,
            calibration = CalibrationActions(
                onSelected = model::onCalibrationSelected,
                onReferenceChange = model::onCalibrationReferenceChanged,
                onTreadmillChange = model::onCalibrationTreadmillChanged,
                onReferenceBasisSet = model::onCalibrationBasisChanged,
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
        trainingTodayCard = { TrainingTodayRoute(nav) },
        onOpenSleep = onOpenSleepFromSnapshot,
        onOpenHeartRate = onOpenHeartRateFromSnapshot,
        onOpenTraining = onOpenTrainingFromSnapshot,
        onOpenTrainingProgram = onOpenTrainingProgramFromCard,
        onOpenTrainingSessions = onOpenTrainingSessionsFromCard,
        onOpenTrainingHistory = onOpenTrainingHistoryFromCard,
        visibleBlocks = visibleBlocks,
    )
}
