/*
 * Shows the activity screen and its steps-goal sheet in Compose previews, one per canned state
 * from ActivityPreviewData. Each private preview wraps an internal composable lambda in
 * LifeTrackTheme. Each lambda passes one state, or a StepsGoalForm built from one, with NoOp
 * actions so nothing reacts to taps. Full-screen lambdas fill the available space on the theme
 * background, while sheet lambdas only paint surfaceContainerLow behind their natural size.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

/** The normal day, every panel filled ([ActivityPreviewData.loaded]). */
@Preview(showBackground = true, heightDp = 900)
@Composable
private fun ActivityScreenLoadedPreview() {
    LifeTrackTheme {
        // The Box caps the screen at 95% of the preview height: with heightDp 900 the screen gets
        // about 855 dp and the last 45 dp stay bare.
        Box(Modifier.fillMaxHeight(0.95f)) { loadedActivityPreview() }
    }
}

/** The last success three days back and the latest attempt failed ([ActivityPreviewData.stalled]). */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenStalledPreview() {
    LifeTrackTheme { stalledActivityPreview() }
}

/**
 * The day whose total was refused, before any calibration; the calibrated preview below shows the
 * same day afterwards.
 */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenRejectedTotalPreview() {
    LifeTrackTheme { rejectedTotalActivityPreview() }
}

/** The refused-total day once calibrated, so the calibration terms have a gap to show. */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenCalibratedPreview() {
    LifeTrackTheme { calibratedActivityPreview() }
}

/** A 12,000 goal against the observed days behind it. */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun StepsGoalSheetPreview() {
    LifeTrackTheme { stepsGoalSheetPreview() }
}

/** The goal back at the default, with nothing observed to ground it. */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun StepsGoalSheetUnmeasuredPreview() {
    LifeTrackTheme { stepsGoalUnmeasuredSheetPreview() }
}

/**
 * All callbacks are no-ops; only the state drives this preview.
 */
@Preview(showBackground = true, heightDp = 640)
@Composable
private fun ActivityScreenEmptyPreview() {
    // Same 95% cap as the loaded preview: of 640 dp, about 608 dp go to the screen.
    LifeTrackTheme {
        Box(Modifier.fillMaxHeight(0.95f)) { emptyActivityPreview() }
    }
}

/**
 * Shows the state from ActivityPreviewData.failed(), capped like the loaded preview, so it gets
 * about 570 dp of the 600.
 */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenErrorPreview() {
    LifeTrackTheme {
        Box(Modifier.fillMaxHeight(0.95f)) { failedActivityPreview() }
    }
}

// Full-screen previews of the activity screen, one per preview data state.

internal val loadedActivityPreview: @Composable () -> Unit = {
    ActivityScreen(
        state = ActivityPreviewData.loaded(),
        actions = ActivityActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

/**
 * None of these lambdas carries a theme of its own, so the caller must wrap them in
 * LifeTrackTheme, as every preview here does. Otherwise MaterialTheme.colorScheme falls back to
 * the Material defaults.
 */
internal val stalledActivityPreview: @Composable () -> Unit = {
    ActivityScreen(
        state = ActivityPreviewData.stalled(),
        actions = ActivityActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

internal val rejectedTotalActivityPreview: @Composable () -> Unit = {
    ActivityScreen(
        state = ActivityPreviewData.rejectedTotal(),
        actions = ActivityActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

internal val calibratedActivityPreview: @Composable () -> Unit = {
    ActivityScreen(
        state = ActivityPreviewData.calibrated(),
        actions = ActivityActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

// Sheet content: not full-screen, on the surface background.

internal val stepsGoalSheetPreview: @Composable () -> Unit = {
    StepsGoalSheetContent(
        form = StepsGoalForm.of(ActivityPreviewData.stepsGoal()),
        actions = StepsGoalActions.NoOp,
        modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainerLow),
    )
}

/**
 * Uses the same sheet setup as the lambda above, and only the source goal differs, so any
 * difference on screen comes from StepsGoalForm.of.
 */
internal val stepsGoalUnmeasuredSheetPreview: @Composable () -> Unit = {
    StepsGoalSheetContent(
        form = StepsGoalForm.of(ActivityPreviewData.stepsGoalUnmeasured()),
        actions = StepsGoalActions.NoOp,
        modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainerLow),
    )
}

/**
 * The empty and failed lambdas reuse the full-screen modifier, so they differ from the loaded one
 * only in the state passed to ActivityScreen.
 */
internal val emptyActivityPreview: @Composable () -> Unit = {
    ActivityScreen(
        state = ActivityPreviewData.empty(),
        actions = ActivityActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}

internal val failedActivityPreview: @Composable () -> Unit = {
    ActivityScreen(
        state = ActivityPreviewData.failed(),
        actions = ActivityActions.NoOp,
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    )
}
