package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import kotlinx.datetime.Clock
import kotlin.time.Duration.Companion.hours

/**
 * Both fixtures need distinct external IDs. Only the second sets an explicit start; the first
 * keeps the fixture's default.
 */
@Preview(showBackground = true, heightDp = 900)
@Composable
private fun ActivityScreenLoadedPreview() {
    LifeTrackTheme {
        // The Box caps the content at 95% of the 900dp preview height.
        Box(Modifier.fillMaxHeight(0.95f)) {
            ActivityAggregate(
                activities = listOf(
                    activityFixture(externalId = "w1", type = "running", distm = 9200.0, calories = 540.0, averageHeartRate = 148.0),
                    activityFixture(externalId = "w2", type = "cycling", start = "2026-05-05T08:30:00Z", distm = 34_000.0, calories = 820.0, averageHeartRate = 136.0),
                ),
                todaySteps = 8_450,
            )
        }
    }
}

/**
 * The stall start is taken from the clock at render time, so it always reads as two hours ago. It
 * pairs with 8,450 steps and no activities.
 */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenStalledPreview() {
    LifeTrackTheme {
        ActivityAggregate(
            activities = emptyList(),
            todaySteps = 8_450,
            zeroStepsStalledSince = Clock.System.now().minus(2.hours),
        )
    }
}

@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenRejectedTotalPreview() {
    LifeTrackTheme {
        ActivityAggregate(
            activities = emptyList(),
            todaySteps = 60_000,
            rejectedSteps = 9_200,
        )
    }
}

/**
 * Baseline and live stride differ by 0.15 km (0.8 vs 0.65), so the calibrated case has a gap to
 * show.
 */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenCalibratedPreview() {
    LifeTrackTheme {
        ActivityAggregate(
            activities = emptyList(),
            todaySteps = 8_000,
            baselineStrideKm = 0.8,
            liveStrideKm = 0.65,
        )
    }
}

/**
 * 8,450 against a 10,000 goal leaves 1,550 steps to go.
 */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun StepsGoalSheetPreview() {
    LifeTrackTheme {
        StepsGoalEditor(
            initialGoal = goal(10_000),
            todaySteps = 8_450,
            onSave = { _, _ -> },
        )
    }
}

/**
 * Same goal and steps as the plain sheet, plus 1,800 unmeasured steps.
 */
@Preview(showBackground = true, heightDp = 600)
@Composable
private fun StepsGoalSheetUnmeasuredPreview() {
    LifeTrackTheme {
        StepsGoalEditor(
            initialGoal = goal(10_000),
            todaySteps = 8_450,
            unmeasuredSteps = 1_800,
            onSave = { _, _ -> },
        )
    }
}

/**
 * All callbacks are no-ops; only the state and the literal day label drive this preview.
 */
@Preview(showBackground = true, heightDp = 640)
@Composable
private fun ActivityScreenEmptyPreview() {
    LifeTrackTheme {
        Box(Modifier.fillMaxHeight(0.95f)) {
            ActivityScreenContent(
                state = State.Empty,
                dayLabel = "Thursday, May 7",
                onSelectPrevious = {},
                onSelectNext = {},
                onSelectToday = {},
                onSetStepsGoal = { _, _ -> },
                onRefresh = {},
            )
        }
    }
}

@Preview(showBackground = true, heightDp = 600)
@Composable
private fun ActivityScreenErrorPreview() {
    LifeTrackTheme {
        Box(Modifier.fillMaxHeight(0.95f)) {
            ActivityScreenContent(
                state = State.Error,
                dayLabel = "Today",
                onSelectPrevious = {},
                onSelectNext = {},
                onSelectToday = {},
                onSetStepsGoal = { _, _ -> },
                onRefresh = {},
            )
        }
    }
}
