/*
 * Renders five design-time variants of the live training screen, each wrapping TrainingSetScaffold
 * in LifeTrackTheme with fixed sample values and empty callbacks, so nothing here reads data or
 * reacts to taps. The four stepper variants give StepperLiveBody a PrimaryMetric, a primaryStep
 * lambda that clamps decrements at zero, and a primaryRepeatAfterMs value. Only the dumbbell and
 * split-squat variants add a SecondaryStat load and a warnBelowReps threshold. The file-level
 * opt-in covers TopAppBar, which Material 3 marks experimental.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package fr.sytavio.lifetrack.ui.training

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

// Previews of the live set screen: stepper sets, a timed hold, and the idle state.

@Preview(showBackground = true)
@Composable
private fun LiveDumbbellPressPreview() {
  // From 8 reps, primaryStep gives 9 going up and 7 going down. From 0 going down it gives -1,
  // which coerceAtLeast holds at 0. The 4.0 warnBelowReps threshold sits below the 8 shown.
  LifeTrackTheme {
    // The rest panel's "made 8 × 17.5 kg" text repeats the primary and secondary sample values, so
    // the last-set summary matches the live body.
    TrainingSetScaffold(
      topBar = { TopAppBar(title = { Text("Push day — 1/4") }) },
      hero = {
        LiveExerciseHero(
            exerciseName = "Dumbbell bench press",
            setNumber = 2,
            totalSets = 4,
            dots = { SetDots(setNumber = 2, totalSets = 4) },
            liveBody = {
              StepperLiveBody(
                  primary = PrimaryMetric(label = "REPS", value = 8.0, formatValue = { n -> n.toInt().toString() }),
                  primaryStep = { value, up -> if (up) value + 1 else (value - 1).coerceAtLeast(0.0) },
                  primaryRepeatAfterMs = 400L,
                  secondary =
                      SecondaryStat(
                          label = "LOAD",
                          value = 17.5,
                          formatValue = { it.toString() },
                          unit = "kg",
                          onMinus = {},
                          onPlus = {}),
                  warnBelowReps = 4.0)
            })
      },
      restPanel = { RestPanel(last = "made 8 × 17.5 kg", restSeconds = 92L, onCompleteSet = {}) },
      onBack = {},
      nextHint = "Bench press · 3/4")
  }
}

@Preview(showBackground = true)
@Composable
private fun LivePlankPreview() {
  // A timed hold uses the same stepper with 5-second steps and unit "s". From 45 it steps up to 50
  // or down to 40, and from 3 down it gives -2, clamped to 0. Its 150 ms repeat value is shorter
  // than the 400 ms used for rep counts.
  LifeTrackTheme {
    TrainingSetScaffold(
      topBar = { TopAppBar(title = { Text("Core — 2/3") }) },
      hero = {
        LiveExerciseHero(
            exerciseName = "Plank",
            setNumber = 1,
            totalSets = 3,
            dots = { SetDots(setNumber = 1, totalSets = 3) },
            liveBody = {
              StepperLiveBody(
                  primary = PrimaryMetric(label = "TIME", value = 45.0, formatValue = { n -> n.toInt().toString() }, unit = "s"),
                  primaryStep = { value, up -> if (up) value + 5 else (value - 5).coerceAtLeast(0.0) },
                  primaryRepeatAfterMs = 150L,
                  secondary = null)
            })
      },
      restPanel = { RestPanel(last = "held 45 s", restSeconds = 60L, onCompleteSet = {}) },
      onBack = {},
      nextHint = "Side plank · 3/3")
  }
}

@Preview(showBackground = true)
@Composable
private fun LivePushupPreview() {
  // Passing last = null with restSeconds = 0 shows the rest panel before any set is logged. No
  // secondary or warnBelowReps is passed, so their declared defaults apply.
  LifeTrackTheme {
    TrainingSetScaffold(
      topBar = { TopAppBar(title = { Text("Upper — 1/5") }) },
      hero = {
        LiveExerciseHero(
            exerciseName = "Push-up",
            setNumber = 1,
            totalSets = 4,
            dots = { SetDots(setNumber = 1, totalSets = 4) },
            liveBody = {
              StepperLiveBody(
                  primary = PrimaryMetric(label = "REPS", value = 12.0, formatValue = { n -> n.toInt().toString() }),
                  primaryStep = { value, up -> if (up) value + 1 else (value - 1).coerceAtLeast(0.0) },
                  primaryRepeatAfterMs = 400L,
                  secondary = null)
            })
      },
      restPanel = { RestPanel(last = null, restSeconds = 0L, onCompleteSet = {}) },
      onBack = {},
      nextHint = "Diamond push-up · 2/5")
  }
}

@Preview(showBackground = true)
@Composable
private fun LiveSupersetPreview() {
  // Same shape as the dumbbell preview, with a 5.0 threshold. Because formatValue uses
  // Double.toString, 12.5 renders as "12.5", and a whole load such as 12.0 would render as "12.0".
  LifeTrackTheme {
    TrainingSetScaffold(
      topBar = { TopAppBar(title = { Text("Legs — 4/6") }) },
      hero = {
        LiveExerciseHero(
            exerciseName = "Bulgarian split squat",
            setNumber = 2,
            totalSets = 4,
            dots = { SetDots(setNumber = 2, totalSets = 4) },
            liveBody = {
              StepperLiveBody(
                  primary = PrimaryMetric(label = "REPS", value = 10.0, formatValue = { n -> n.toInt().toString() }),
                  primaryStep = { value, up -> if (up) value + 1 else (value - 1).coerceAtLeast(0.0) },
                  primaryRepeatAfterMs = 400L,
                  secondary =
                      SecondaryStat(
                          label = "LOAD",
                          value = 12.5,
                          formatValue = { it.toString() },
                          unit = "kg",
                          onMinus = {},
                          onPlus = {}),
                  warnBelowReps = 5.0)
            })
      },
      restPanel = { RestPanel(last = "made 10 × 12.5 kg", restSeconds = 75L, onCompleteSet = {}) },
      onBack = {},
      nextHint = "Leg raise · 5/6")
  }
}

@Preview(showBackground = true)
@Composable
private fun LiveIdlePreview() {
  // Header-only skeleton, no dots/panel.
  LifeTrackTheme {
    // Only exerciseName and liveBody reach LiveExerciseHero, and nextHint is omitted from the
    // scaffold, so setNumber, totalSets, dots and nextHint each fall back to their declared
    // defaults.
    TrainingSetScaffold(
      topBar = { TopAppBar(title = { Text("Session") }) },
      hero = { LiveExerciseHero(exerciseName = "Loading exercise…", liveBody = {}) },
      restPanel = null,
      onBack = {})
  }
}
