/*
 * Building blocks for a live training set screen: a Scaffold frame, an exercise header with
 * progress dots, a stepper for the main figure and a rest panel with the button that logs the set.
 * TrainingSetScaffold stacks a hero, an optional next hint, an optional rest panel and a back
 * button in a padded column. LiveExerciseHero takes optional dots, such as SetDots, and a live
 * body, such as StepperLiveBody. StepperLiveBody keeps the primary value as local state, while the
 * secondary value changes only through its own callbacks.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import kotlinx.coroutines.delay

/** The main figure of a set: its label, value and unit. */
data class PrimaryMetric(
    val label: String,
    val value: Double,
    val formatValue: (Double) -> String,
    val unit: String? = null,
)

/** A second figure of a set (the load, say), stepped by its own buttons. */
data class SecondaryStat(
    val label: String,
    val value: Double,
    val formatValue: (Double) -> String,
    val unit: String,
    val onMinus: () -> Unit,
    val onPlus: () -> Unit,
)

/** The frame of one set: a top bar, the exercise hero, the hint of what comes next and the rest panel. */
@Composable
fun TrainingSetScaffold(
    topBar: @Composable () -> Unit,
    hero: @Composable () -> Unit,
    restPanel: (@Composable () -> Unit)?,
    onBack: () -> Unit,
    nextHint: String? = null,
) {
    /**
     * The Scaffold's inner padding is applied before the gutter, so the content first clears the
     * top bar and then gets its side margins.
     */
    Scaffold(topBar = topBar) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = LifeTrackSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            // Children stack in a fixed order: hero, next hint, rest panel, then the back button.
            // A null hint or panel leaves no gap.
            hero()
            nextHint?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            restPanel?.invoke()
            TextButton(onClick = onBack) { Text(stringResource(R.string.training_live_sessions_open)) }
        }
    }
}

/** The exercise being done: its name, the set position, its dots and the live entry below. */
@Composable
fun LiveExerciseHero(
    exerciseName: String,
    setNumber: Int = 0,
    totalSets: Int = 0,
    dots: (@Composable () -> Unit)? = null,
    liveBody: @Composable () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(exerciseName, style = MaterialTheme.typography.headlineSmall)
        // The default totalSets of 0 hides the position line. With setNumber 2 and totalSets 5,
        // the resource text is followed by " 2 / 5".
        if (totalSets > 0) {
            Text(
                stringResource(R.string.training_live_set_index) + " $setNumber / $totalSets",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        dots?.invoke()
        liveBody()
    }
}

/** One dot per set: the ones before [setNumber] are done, [setNumber] is the current one. */
@Composable
fun SetDots(setNumber: Int, totalSets: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        // For setNumber 3 of 5, dots 1 and 2 take primary, dot 3 takes tertiary, and dots 4 and 5
        // take the highest surface container. totalSets 0 gives an empty range and no dots.
        for (n in 1..totalSets) {
            val color = when {
                n < setNumber -> MaterialTheme.colorScheme.primary
                n == setNumber -> MaterialTheme.colorScheme.tertiary
                else -> MaterialTheme.colorScheme.surfaceContainerHighest
            }
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(color),
            )
        }
    }
}

/**
 * The primary figure with − and + buttons; holding a button repeats the step every
 * [primaryRepeatAfterMs]. A value under [warnBelowReps] shows in the error colour.
 */
@Composable
fun StepperLiveBody(
    primary: PrimaryMetric,
    primaryStep: (value: Double, up: Boolean) -> Double,
    primaryRepeatAfterMs: Long,
    secondary: SecondaryStat?,
    warnBelowReps: Double? = null,
) {
    // Local copy of the primary value, reset whenever the caller passes a different primary.value.
    // The buttons change only this copy: primaryStep gets the current copy and the direction, and
    // returns the next value.
    var value by remember(primary.value) { mutableDoubleStateOf(primary.value) }
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(primary.label, style = MaterialTheme.typography.labelLarge)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium)) {
            RepeatButton("−", primaryRepeatAfterMs) { value = primaryStep(value, false) }
            // With warnBelowReps 8, a value of 6 shows in the error colour and 8 does not; a null
            // threshold never warns.
            Text(
                listOfNotNull(primary.formatValue(value), primary.unit).joinToString(" "),
                style = MaterialTheme.typography.displaySmall,
                color = if (warnBelowReps != null && value < warnBelowReps) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
            RepeatButton("+", primaryRepeatAfterMs) { value = primaryStep(value, true) }
        }
        // The secondary figure has no local state. It shows stat.value as given, and its plain
        // buttons only call onMinus and onPlus, with no hold-to-repeat.
        secondary?.let { stat ->
            Text(stat.label, style = MaterialTheme.typography.labelLarge)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium)) {
                OutlinedButton(onClick = stat.onMinus) { Text("−") }
                Text("${stat.formatValue(stat.value)} ${stat.unit}", style = MaterialTheme.typography.titleLarge)
                OutlinedButton(onClick = stat.onPlus) { Text("+") }
            }
        }
    }
}

/** A button that steps once on tap and again every [repeatAfterMs] while held. */
@Composable
private fun RepeatButton(label: String, repeatAfterMs: Long, onStep: () -> Unit) {
    // The interaction source is shared with the button, so the button's pressed state can drive
    // the repeat loop.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Keyed on pressed. On press the coroutine waits one interval and then steps every interval,
    // and releasing changes the key and cancels it. Release still counts as a click, so a 1000 ms
    // hold at 300 ms gives three repeats and one more step on release, and a short tap steps once.
    LaunchedEffect(pressed) {
        if (!pressed) return@LaunchedEffect
        delay(repeatAfterMs)
        while (true) {
            onStep()
            delay(repeatAfterMs)
        }
    }
    OutlinedButton(onClick = onStep, interactionSource = interaction) { Text(label) }
}

/** The last set logged, the rest since then, and the button that logs the set. */
@Composable
fun RestPanel(last: String?, restSeconds: Long, onCompleteSet: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // A null last hides the last-set line.
        last?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        if (restSeconds > 0) {
            // Whole minutes and zero-padded seconds, so 125 seconds shows as 2:05; a restSeconds
            // of 0 or less hides the line.
            Text(
                stringResource(R.string.training_live_rest) + " " + "%d:%02d".format(restSeconds / 60, restSeconds % 60),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // The log button is always enabled and only calls onCompleteSet.
        Button(onClick = onCompleteSet, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_live_post))
        }
    }
}
