/*
 * Two stateless Compose cards for a settings screen: one calibrates the calorie gauge's band, the
 * other finds and repairs workouts with implausibly low calories over a chosen period. Both draw
 * everything from a UI state object and pass every user event to one shared CalorieRangeActions,
 * so the state's owner must feed each change back for the screen to update. The precision slider
 * reports live values through onPrecisionChange and a final one through onPrecisionCommit, and
 * precisionSteps turns the configured min, max and step into the slider's stop count. The repair
 * card shows a clean message or a capped suspect list, then any run report and any error.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.repair.RepairPeriod
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors

import kotlin.math.roundToInt

/** Max suspect workouts listed in the repair card. */
private const val SUSPECT_PREVIEW = 5

/**
 * Calibrates the calorie gauge band: a precision slider, a preview of the resulting green band,
 * a note when the half-width is clamped, and a toggle to make the band follow the activity.
 */
@Composable
fun CalorieRangeCard(state: CalorieRangeUiState, actions: CalorieRangeActions) {
    SectionCard(
        titleRes = R.string.settings_gauge_title,
        icon = R.drawable.ic_info,
    ) {
        // Shows the uncoerced precisionPct at one decimal, so the label can differ from the thumb
        // when the value lies outside the slider range.
        Text(
            stringResource(R.string.settings_gauge_precision_value, LifeTrackFormat.decimal(state.precisionPct, 1)),
            style = MaterialTheme.typography.titleSmall,
        )
        // coerceIn keeps the thumb inside valueRange even when precisionPct falls outside it. The
        // slider is disabled only while loading, so unlike the switch it stays usable while
        // saving.
        Slider(
            value = state.precisionPct.toFloat().coerceIn(state.settings.range),
            onValueChange = { actions.onPrecisionChange(it.toDouble()) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.loading,
            valueRange = state.settings.range,
            steps = precisionSteps(state),
            onValueChangeFinished = actions.onPrecisionCommit,
        )
        // A null preview means there is no target to centre the band on, so a separate message
        // replaces the first and last kcal bounds.
        val preview = state.greenBandPreview
        Text(
            if (preview != null) {
                stringResource(
                    R.string.settings_gauge_preview,
                    LifeTrackFormat.integer(preview.first),
                    LifeTrackFormat.integer(preview.last),
                )
            } else {
                stringResource(R.string.settings_gauge_preview_no_target)
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The destructured pair is requested then clamped half-width in kcal, and the note appears
        // only while the state holds it.
        state.clampedHalfWidthKcal?.let { (requestedKcal, clampedKcal) ->
            Text(
                stringResource(
                    R.string.settings_gauge_clamp,
                    LifeTrackFormat.integer(requestedKcal),
                    LifeTrackFormat.integer(clampedKcal),
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Explanation(R.string.settings_gauge_help)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while loading or saving, so a toggle cannot start before the current
            // settings are known or while a save is still running.
            Switch(
                checked = state.settings.followsActivity,
                onCheckedChange = actions.onFollowsActivityChange,
                enabled = !state.loading && !state.saving,
            )
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    stringResource(R.string.settings_gauge_follows_activity),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    stringResource(R.string.settings_gauge_follows_activity_help),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        state.error?.let { error ->
            Text(
                error,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * Finds workouts with implausibly low calories in the selected period and repairs them.
 */
@Composable
fun WorkoutRepairCard(state: WorkoutRepairUiState, actions: CalorieRangeActions) {
    SectionCard(
        titleRes = R.string.settings_repair_title,
        icon = R.drawable.ic_info,
    ) {
        Explanation(R.string.settings_repair_help)
        // selectableGroup marks the chips as one selection group for accessibility, since they act
        // as a single-choice picker.
        Row(
            modifier = Modifier.fillMaxWidth().selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            // One chip per RepairPeriod entry in declaration order, and a chip is selected when
            // its entry equals state.period. Every chip is disabled while busy.
            RepairPeriod.entries.forEach { period ->
                FilterChip(
                    selected = period == state.period,
                    onClick = { actions.onSelectRepairPeriod(period) },
                    label = { Text(stringResource(period.labelRes())) },
                    enabled = !state.busy,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            // While checking, the label is swapped for a small spinner. The button stays disabled
            // for any busy state, not only during a check.
            OutlinedButton(
                onClick = actions.onCheckSuspects,
                enabled = !state.busy,
            ) {
                if (state.checking) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.settings_repair_check))
                }
            }
            // Enabled only by canRepair, which the state computes, so this button does not look at
            // busy itself.
            Button(
                onClick = actions.onRepair,
                enabled = state.canRepair,
            ) {
                if (state.repairing) {
                    // Uses onPrimary so the spinner stays visible against the filled button.
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(stringResource(R.string.settings_repair_run))
                }
            }
        }
        // A clean check takes precedence, so the suspect count and list show only when that flag
        // is false and the count is above zero.
        if (state.checkedAndClean) {
            Text(
                stringResource(R.string.settings_repair_clean),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.semanticColors.positive,
            )
        } else if (state.suspectCount > 0) {
            // The count is the total, but at most SUSPECT_PREVIEW rows follow, and a null list
            // shows no rows. Each row shows duration as whole minutes via toMinutes, which
            // truncates, a placeholder when kcal is missing, and the expected minimum rounded to
            // the nearest kcal.
            Text(
                stringResource(R.string.settings_repair_found, state.suspectCount),
                style = MaterialTheme.typography.bodyMedium,
            )
            (state.suspects ?: emptyList()).take(SUSPECT_PREVIEW).forEach { workout ->
                Text(
                    stringResource(
                        R.string.settings_repair_suspect,
                        LifeTrackFormat.integer(workout.duration.toMinutes().toInt()),
                        workout.kcal?.let { LifeTrackFormat.integer(it) }
                            ?: stringResource(R.string.settings_repair_suspect_no_kcal),
                        LifeTrackFormat.integer(workout.expectedMinKcal.roundToInt()),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The report sits beside any suspect list. Error messages are listed only when the error
        // count is positive, even if errorMessages is not empty.
        state.report?.let { report ->
            Text(
                stringResource(R.string.settings_repair_report, report.sent, report.changed, report.duplicates),
                style = MaterialTheme.typography.bodyMedium,
            )
            if (report.errors > 0) {
                Text(
                    stringResource(R.string.settings_repair_report_errors, report.errors),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                report.errorMessages.forEach { message ->
                    Text(
                        message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        // The error is shown last and does not hide the report or the suspects above it.
        state.error?.let { error ->
            Text(
                error,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * An exhaustive when over RepairPeriod, so a new entry fails to compile until it is given a label
 * here.
 */
private fun RepairPeriod.labelRes(): Int = when (this) {
    RepairPeriod.LAST_WEEK -> R.string.settings_repair_period_week
    RepairPeriod.LAST_MONTH -> R.string.settings_repair_period_month
    RepairPeriod.LAST_QUARTER -> R.string.settings_repair_period_quarter
    RepairPeriod.LAST_YEAR -> R.string.settings_repair_period_year
}

/** Number of intermediate slider stops between min and max at the configured step; 0 if no step. */
private fun precisionSteps(state: CalorieRangeUiState): Int {
    // The Slider steps value counts the stops strictly between the ends, which is one less than
    // the number of intervals. For example, min 5, max 20 and step 0.5 give a span of 15, 30
    // intervals and 29 steps.
    val span = state.settings.maxPct - state.settings.minPct
    // A zero or negative step returns 0, which leaves the slider continuous.
    val step = state.settings.stepPct.takeIf { it > 0.0 } ?: return 0
    // roundToInt absorbs floating error, such as 15 / 0.1 giving just under 150. The floor at 0
    // covers a span shorter than one step: a span of 0.2 with a step of 0.5 rounds to 0 intervals,
    // which would otherwise give -1.
    return ((span / step).roundToInt() - 1).coerceAtLeast(0)
}
