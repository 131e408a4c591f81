package fr.sytavio.lifetrack.ui.activity

import androidx.compose.runtime.Stable
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.sync.OemSettingsTarget

/**
 * Action callbacks exposed by the activity screen. Grouped into one value so
 * the screen and its sections keep a small parameter list.
 */
@Suppress("LongParameterList")
@Stable
data class ActivityActions(
    /** Run a sync now. */
    val onSyncNow: () -> Unit = {},
    /** Retry after a sync failure. */
    val onRetry: () -> Unit = {},
    /** Open the sync settings. */
    val onOpenSyncSettings: () -> Unit = {},
    /** Open one of the OEM settings pages. */
    val onOpenOemSetting: (OemSettingsTarget) -> Unit = {},
    /** Open the workout editor sheet. */
    val onWorkoutEditorOpened: (Workout?) -> Unit = {},
    /** Workout editor sheet dismissed. */
    val onWorkoutEditorDismissed: () -> Unit = {},
    /** Expand/collapse the energy session breakdown. */
    val onEnergySessionsToggled: () -> Unit = {},
    /** Toggle the energy notice. */
    val onEnergyNoticeToggled: () -> Unit = {},
    /** Open the workout detail sheet. */
    val onWorkoutDetailOpened: (Long) -> Unit = {},
    /** Detail sheet dismissed. */
    val onWorkoutDetailDismissed: () -> Unit = {},
    /** One field/set-tile of the open form draft changed. */
    val onWorkoutFormChange: ((WorkoutForm) -> WorkoutForm) -> Unit = {},
    /** Save the workout draft. */
    val onWorkoutSave: () -> Unit = {},
    /** Request deleting the open workout (confirm first). */
    val onWorkoutDeleteRequested: () -> Unit = {},
    /** The delete confirmation was cancelled. */
    val onWorkoutDeleteDismissed: () -> Unit = {},
    /** The delete was confirmed. */
    val onWorkoutDeleteConfirmed: () -> Unit = {},
    /** Declare whether the open workout was a treadmill walk. */
    val onWorkoutTreadmillDeclared: (Boolean) -> Unit = {},
    /** Open the step-length calibration sheet. */
    val onCalibrationOpened: () -> Unit = {},
    /** Open the daily steps-goal sheet. */
    val onStepsGoalOpened: () -> Unit = {},
    /** A drop was requested for an observation (confirm first). */
    val onObservationDropRequested: (Long) -> Unit = {},
    /** The drop confirmation was cancelled. */
    val onObservationDropDismissed: () -> Unit = {},
    /** The drop was confirmed. */
    val onObservationDropConfirmed: () -> Unit = {},
    /** Adopt a reference basis. */
    val onSetReferenceBasis: (ReferenceBasis) -> Unit = {},
    /** Step-length calibration callbacks (see [CalibrationActions]). */
    val calibration: CalibrationActions = CalibrationActions.NoOp,
    /** Steps-goal callbacks (see [StepsGoalActions]). */
    val stepsGoal: StepsGoalActions = StepsGoalActions.NoOp,
) {
    // Every parameter defaults to a lambda that does nothing, and the nested groups default to
    // their own NoOp, so this value ignores every action. Reusing this one instance passes the
    // same object each time, which suits previews and sections that take no actions.
    companion object {
        /** Inert actions. */
        val NoOp = ActivityActions()
    }
}
