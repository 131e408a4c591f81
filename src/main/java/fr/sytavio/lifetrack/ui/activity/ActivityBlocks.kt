/*
 * Builds the Activity screen as an ordered list of screen blocks, each pairing an
 * ActivityBlockCatalogue entry with composable content. ActivityBlocks is not itself composable:
 * it only wraps lambdas that run later, when each block is composed. Those lambdas read
 * ActivityUiState and send user events to ActivityActions, except the reliability block, which
 * uses the main screen's state and actions. Button labels are top-level composable lambdas, passed
 * as button content.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.health.HeartRateCard
import fr.sytavio.lifetrack.ui.health.SleepCard
import fr.sytavio.lifetrack.ui.layout.ScreenBlock
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.main.cards.ReliabilityCard
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The Activity screen's blocks, one per [ActivityBlockCatalogue] entry, in catalogue order. The
 * day block carries the calibration card under the day's figures, so the calibration editor, the
 * reference basis and the observation drop have their entry point there.
 */
fun ActivityBlocks(
    state: ActivityUiState,
    actions: ActivityActions,
    mainState: MainUiState,
    mainActions: MainActions,
    trainingCard: @Composable () -> Unit,
    onOpenSleep: () -> Unit,
    onOpenHeartRate: () -> Unit,
): List<ScreenBlock> = listOf(
    ScreenBlock(ActivityBlockCatalogue.TRAINING) { trainingCard() },
    ScreenBlock(ActivityBlockCatalogue.TODAY) {
        // The day block spaces its cards by the between-cards gap, while the sleep and heart-rate
        // blocks use the tight gap and workouts the small one.
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards)) {
            Text(stringResource(R.string.activity_today_title), style = MaterialTheme.typography.titleMedium)
            TodayRow(state, actions)
            // The calibration card receives only state.calibration and is wired straight to three
            // actions: opening the editor, dropping an observation and setting the reference
            // basis.
            CalibrationCard(
                calibration = state.calibration,
                onCalibrate = actions.onCalibrationOpened,
                onDropObservation = actions.onObservationDropRequested,
                onSetReferenceBasis = actions.onSetReferenceBasis,
            )
        }
    },
    ScreenBlock(ActivityBlockCatalogue.SLEEP) {
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // Summary, health status and staleness flag all come from the activity state, so the
            // card re-renders whenever any of them changes.
            SleepCard(summary = state.lastNight, status = state.health.sleep, stale = state.nightIsStale)
            // The button's label comes from the shared sleepOpenText lambda below, not an inline
            // lambda.
            TextButton(onClick = onOpenSleep, content = sleepOpenText)
        }
    },
    ScreenBlock(ActivityBlockCatalogue.HEART_RATE) {
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // Unlike the sleep card, the heart-rate card takes no staleness flag.
            HeartRateCard(summary = state.heartRateToday, status = state.health.heartRate)
            TextButton(onClick = onOpenHeartRate, content = heartRateOpenText)
        }
    },
    ScreenBlock(ActivityBlockCatalogue.WORKOUTS) {
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            Text(stringResource(R.string.activity_workouts_title), style = MaterialTheme.typography.titleMedium)
            // The list receives state.now alongside the workouts, and a tapped workout goes to
            // actions.onWorkoutDetailOpened.
            WorkoutList(state.workouts, state.now, actions.onWorkoutDetailOpened)
            // The add button calls the editor action with null, so no workout from the list is
            // passed to it.
            OutlinedButton(onClick = { actions.onWorkoutEditorOpened(null) }, content = workoutAddText)
        }
    },
    ScreenBlock(ActivityBlockCatalogue.SYNC) { SyncPanel(state, actions) },
    ScreenBlock(ActivityBlockCatalogue.RELIABILITY) { ReliabilityCard(mainState, mainActions) },
)

/** Label of the sleep block's open button. */
internal val sleepOpenText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.sleep_open)) }

/** Label of the heart-rate block's open button. */
internal val heartRateOpenText: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.heart_rate_open)) }

/** Label of the workout block's add button. */
internal val workoutAddText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.activity_workout_add))
}
