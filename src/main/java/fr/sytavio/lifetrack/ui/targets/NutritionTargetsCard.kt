/*
 * Renders the nutrition targets card from a NutritionTargetsUiState and passes every tap or edit
 * to a NutritionTargetsActions callback, keeping no state of its own. The section shows a loading
 * view, an error view or the editor. The editor stacks the metabolism figures, one row per target
 * field and a save row, with dividers between them. While the state's busy flag is set, the
 * editing controls are disabled. The calculate and save buttons swap their labels for spinners
 * while their work runs. Small formatting helpers turn nullable doubles into localized strings,
 * falling back to an "unknown" text when the value is null.
 */
package fr.sytavio.lifetrack.ui.targets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.targets.TargetUnit
import fr.sytavio.lifetrack.data.targets.TargetsSuggestion
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

@Composable
fun NutritionTargetsSection(
    state: NutritionTargetsUiState,
    actions: NutritionTargetsActions,
    modifier: Modifier = Modifier,
) {
    SectionCard(titleRes = R.string.targets_title, modifier = modifier, icon = R.drawable.ic_restaurant) {
        // The branches are checked in order, so when showsLoading and showsError are both true,
        // only the loading view appears.
        when {
            state.showsLoading -> LoadingState(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.targets_loading),
            )
            // The retry callback is handed straight to ErrorState. Retrying is left to the actions
            // object.
            state.showsError -> ErrorState(
                message = state.failure.orEmpty(),
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.targets_error_title),
                onRetry = actions.onRetry,
            )
            else -> {
                Explanation(R.string.targets_intro)

                MetabolismBlock(state = state, actions = actions)

                // Each row draws its divider above itself, so the first divider separates the rows
                // from the metabolism block. The divider before SaveRow closes the list, and it
                // still appears when fields is empty.
                state.fields.forEach { field ->
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    // Every row gets the same flag, so any operation that sets busy locks all the
                    // fields at once.
                    TargetFieldRow(field = field, enabled = !state.busy, actions = actions)
                }

                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                SaveRow(state = state, actions = actions)
            }
        }
    }
}

/**
 * The metabolism block: BMR and TDEE from the current suggestion, with their rules,
 * plus the button that asks for them to be calculated.
 */
@Composable
private fun MetabolismBlock(
    state: NutritionTargetsUiState,
    actions: NutritionTargetsActions,
) {
    // With no suggestion yet, both figures fall back to the unknown text and no rule lines are
    // drawn.
    val metabolism: TargetsSuggestion? = state.suggestion
    FactLine(
        label = stringResource(R.string.targets_bmr_label),
        value = kcalPerDay(metabolism?.bmrKcal),
    )
    metabolism?.bmrLabel?.let { RuleLine(it) }
    FactLine(
        label = stringResource(R.string.targets_tdee_label),
        value = kcalPerDay(metabolism?.tdeeKcal),
    )
    metabolism?.tdeeLabel?.let { RuleLine(it) }
    // The stale notice is drawn only when the state supplies a label for it.
    state.staleLabel?.let { label ->
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    // The button is disabled while busy. The calculating flag only chooses between the spinner and
    // the plain label.
    OutlinedButton(onClick = actions.onCalculate, enabled = !state.busy) {
        if (state.calculating) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
            Text(
                text = stringResource(R.string.targets_calculating),
                modifier = Modifier.padding(start = LifeTrackSpacing.small),
            )
        } else {
            Text(stringResource(R.string.targets_calculate))
        }
    }
    Explanation(R.string.targets_calculate_help)
}

/** A label and its value on one line. */
@Composable
private fun FactLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** A quiet line naming the engine's rule. */
@Composable
private fun RuleLine(rule: String) {
    Text(
        text = rule,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Shows one target with an auto/manual switch. In manual mode it shows an editable draft and a way
 * back to automatic. In auto mode it shows the effective value and the engine's rule. In both
 * modes it shows the computed value.
 */
@Composable
private fun TargetFieldRow(
    field: TargetFieldState,
    enabled: Boolean,
    actions: NutritionTargetsActions,
) {
    val label = stringResource(field.target.labelRes)
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            // The badge receives the target's label, read once above, rather than a fixed string.
            if (field.manual) {
                ManualTargetBadge(label = label)
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // The two chips act as one switch: each sends a fixed mode flag, and tapping the chip
            // that is already selected still calls onModeChange.
            FilterChip(
                selected = !field.manual,
                onClick = { actions.onModeChange(field.target, false) },
                label = { Text(stringResource(R.string.targets_mode_auto)) },
                enabled = enabled,
            )
            FilterChip(
                selected = field.manual,
                onClick = { actions.onModeChange(field.target, true) },
                label = { Text(stringResource(R.string.targets_mode_manual)) },
                enabled = enabled,
            )
        }

        if (field.manual) {
            OutlinedTextField(
                value = field.draft,
                onValueChange = { actions.onDraftChange(field.target, it) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                isError = field.hasUnreadableDraft,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                label = { Text(stringResource(R.string.targets_mode_manual)) },
                trailingIcon = {
                    Text(
                        text = stringResource(field.target.unit.suffixRes),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(
                            start = 0.dp,
                            end = LifeTrackSpacing.medium,
                        ),
                    )
                },
            )
            // Going back to automatic has its own action rather than reusing onModeChange(target,
            // false). The auto chip above is a second path to a similar result.
            TextButton(
                onClick = { actions.onBackToAutomatic(field.target) },
                enabled = enabled,
            ) {
                Text(stringResource(R.string.targets_back_to_auto))
            }
        } else {
            Text(
                text = field.effective.formatted(field.target.unit),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

        // The computed value is shown in both modes, so a manual draft can be compared with what
        // the engine would pick. When there is no computed value, the "none" string takes its
        // place.
        Text(
            text = field.computed?.let {
                stringResource(R.string.targets_computed_line, it.formatted(field.target.unit))
            } ?: stringResource(R.string.targets_computed_none),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The rule explains the automatic value, so it is hidden while a manual draft is in
        // effect.
        if (!field.manual) {
            field.rule?.let { RuleLine(it) }
        }
    }
}

@Composable
private fun SaveRow(state: NutritionTargetsUiState, actions: NutritionTargetsActions) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // Whether saving is allowed is decided entirely by canSave. The spinner is tinted
        // onPrimary so it stays visible on the filled button.
        Button(onClick = actions.onSave, enabled = state.canSave) {
            if (state.saving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text(stringResource(R.string.targets_save))
            }
        }
        // Discard appears only when there are unsaved edits, and it is still disabled while busy.
        if (state.dirty) {
            TextButton(onClick = actions.onDiscard, enabled = !state.busy) {
                Text(stringResource(R.string.targets_discard))
            }
        }
    }

    // The failure is shown here only once the targets have loaded.
    state.failure.takeIf { state.targets != null }?.let { message ->
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }
}

/**
 * The when has no else branch, so it must name every TargetUnit value. The trailing suffix in
 * manual fields comes from here.
 */
private val TargetUnit.suffixRes: Int
    get() = when (this) {
        TargetUnit.KCAL -> R.string.targets_unit_kcal
        TargetUnit.GRAMS -> R.string.targets_unit_grams
    }

/**
 * A null value gives the unknown text. KCAL values are formatted as an integer. Any other unit
 * falls to the grams branch, so GRAMS, and any unit added later, would be shown in grams.
 */
@Composable
private fun Double?.formatted(unit: TargetUnit): String = when {
    this == null -> stringResource(R.string.targets_value_unknown)
    unit == TargetUnit.KCAL -> stringResource(R.string.targets_value_kcal, LifeTrackFormat.integer(this))
    else -> stringResource(R.string.targets_value_grams, LifeTrackFormat.grams(this))
}

/**
 * Used by the metabolism block for BMR and TDEE. A null figure, such as when there is no
 * suggestion, gives the same unknown text as formatted does.
 */
@Composable
@ReadOnlyComposable
private fun kcalPerDay(kcal: Double?): String = kcal?.let {
    stringResource(R.string.targets_kcal_per_day, LifeTrackFormat.integer(it))
} ?: stringResource(R.string.targets_value_unknown)
