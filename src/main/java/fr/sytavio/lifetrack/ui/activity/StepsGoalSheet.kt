package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.activity.StepsObservation
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The step goal workshop, hosted in a [ModalBottomSheet]. Five blocks:
 * the manual set-point field, the observed-window block, what the goal is
 * (the lens), what it is not (the scope), and the way out.
 *
 * A plain function: every value comes from [form] and the actions are
 * plain lambdas.
 *
 * The figures block is one phrase holding both the average and the median.
 * The window is named by its dates, so the user knows which period the
 * figures describe; an empty window admits it instead of erasing the block.
 *
 * [ModalBottomSheet] is experimental in Material 3; the opt-in is scoped to
 * this one composable.
 *
 * @param form     the form state the sheet renders.
 * @param actions  the typed intents wired to the ViewModel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StepsGoalSheet(
    form: StepsGoalForm,
    actions: StepsGoalActions,
) {
    // Skipping the partial stop opens the sheet at full height, so the field, its hint and the
    // action row all appear as soon as the sheet opens.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = actions.onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // The body lives in its own composable so it can be rendered without the modal sheet.
        StepsGoalSheetContent(form = form, actions = actions)
    }
}

/**
 * The body of the workshop — the five blocks, rendered as a plain column
 * so it can be shown without standing the modal sheet up. Callers must sit
 * behind the system bars: this column pads itself against the navigation bar
 * and the keyboard, but not the status bar.
 */
@Composable
fun StepsGoalSheetContent(
    form: StepsGoalForm,
    actions: StepsGoalActions,
    modifier: Modifier = Modifier,
) {
    // The scroll sits outside the padding, so the gutters and insets scroll with the content. The
    // navigation bar padding consumes that inset first, so the keyboard padding adds only the part
    // of the keyboard that rises above the bar.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = LifeTrackSpacing.gutter,
                    end = LifeTrackSpacing.gutter,
                    bottom = LifeTrackSpacing.extraLarge,
                ).navigationBarsPadding()
                // The keyboard opens when the field is tapped; the form must
                // scroll clear of it.
                .imePadding(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
    ) {
        Text(
            text = stringResource(R.string.steps_goal_title),
            style = MaterialTheme.typography.titleMedium,
        )

        form.error?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }

        GoalField(form = form, actions = actions)

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        ObservedBlock(form.goal.observed)

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        Explanation(R.string.steps_goal_lens)
        Explanation(R.string.steps_goal_scope)

        TextButton(onClick = actions.onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.steps_goal_close))
        }
    }
}

@Composable
private fun GoalField(
    form: StepsGoalForm,
    actions: StepsGoalActions,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        // The field is locked while a save is in flight, so the value cannot change under it. Raw
        // text goes to the ViewModel, and bounds are judged there through outOfBounds.
        OutlinedTextField(
            value = form.value,
            onValueChange = actions.onChange,
            label = { Text(stringResource(R.string.steps_goal_field)) },
            enabled = !form.saving,
            isError = form.outOfBounds,
            singleLine = true,
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
            modifier = Modifier.fillMaxWidth(),
        )

        // Formatted once because both branches name the same bounds.
        val minStr = LifeTrackFormat.integer(form.goal.minStepsGoal)
        val maxStr = LifeTrackFormat.integer(form.goal.maxStepsGoal)
        // When the value is out of bounds, the error replaces the neutral hint in the same slot.
        if (form.outOfBounds) {
            Text(
                text = stringResource(R.string.steps_goal_out_of_bounds, minStr, maxStr),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        } else {
            Explanation(stringResource(R.string.steps_goal_bounds, minStr, maxStr))
        }

        // The actions — reset on the left, save claiming the rest of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reset appears only when canReset allows it. Its label carries the default goal, and
            // it is held to one line with an ellipsis for long translations.
            if (form.canReset) {
                TextButton(onClick = actions.onReset) {
                    Text(
                        text =
                            stringResource(
                                R.string.steps_goal_reset,
                                LifeTrackFormat.integer(form.goal.defaultStepsGoal),
                            ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The save button is weighted, so it takes whatever width the reset button leaves.
            Button(
                onClick = actions.onSave,
                enabled = form.canSave,
                modifier = Modifier.weight(1f),
            ) {
                // While saving, a spinner replaces the label. It is drawn in onPrimary so it
                // stands out against the button's container.
                if (form.saving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(stringResource(R.string.steps_goal_save))
                }
            }
        }
    }
}

@Composable
private fun ObservedBlock(observation: StepsObservation) {
    // The window dates locate the figures, so the user sees which period
    // they describe. Built once, not per recomposition.
    val dateFormat = remember { DateTimeFormatter.ofPattern("d MMMM", Locale.FRANCE) }
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(R.string.steps_goal_observed_title),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Copying to locals lets the null check below smart-cast both ends.
        val from = observation.from
        val to = observation.to
        if (from != null && to != null) {
            Explanation(
                stringResource(
                    R.string.steps_goal_observed_window,
                    dateFormat.format(from),
                    dateFormat.format(to),
                    LifeTrackFormat.integer(observation.windowDays),
                ),
            )
        }

        val avg = observation.avgSteps
        val median = observation.medianSteps
        // All three conditions must hold. Otherwise the block says there is nothing to show rather
        // than disappearing.
        if (observation.hasFigures && avg != null && median != null) {
            // Both numbers in one phrase.
            Text(
                text =
                    stringResource(
                        R.string.steps_goal_observed_figures,
                        LifeTrackFormat.integer(avg),
                        LifeTrackFormat.integer(median),
                    ),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The count is passed twice: once to pick the plural form, once as the number printed.
            Explanation(
                pluralStringResource(
                    R.plurals.steps_goal_observed_tracked,
                    observation.trackedDays,
                    observation.trackedDays,
                ),
            )
            Explanation(
                pluralStringResource(
                    R.plurals.steps_goal_observed_reached,
                    observation.daysGoalReached,
                    observation.daysGoalReached,
                ),
            )
        } else {
            Explanation(R.string.steps_goal_observed_none)
        }
        // This note shows whether or not there are figures.
        Explanation(R.string.steps_goal_observed_note)
    }
}
