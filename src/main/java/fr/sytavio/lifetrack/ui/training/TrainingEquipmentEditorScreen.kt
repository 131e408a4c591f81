/*
 * Renders the equipment editor as a stateless Compose form. The form is driven entirely by an
 * EquipmentEditorUiState and a set of event callbacks owned by the caller. The top-level screen
 * first short-circuits into a loading, error or gone placeholder. Otherwise it builds one
 * scrolling column: name, kind chips, a load section chosen by the kind's EquipmentForm, a loads
 * panel, notes, an archive switch and the save button. Field sections pass edits straight up
 * through callbacks, and numeric steppers report an ExactTarget so the caller can fill
 * state.exact, which makes the exact-entry dialog appear on the next composition. Private helpers
 * format value lists and map each form to its help text.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.Color
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentForm
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.PlateSpec
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.ui.components.QuantityStepper
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.style.TextOverflow
import androidx.annotation.StringRes
import kotlin.ranges.ClosedFloatingPointRange
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import fr.sytavio.lifetrack.data.training.EquipmentLoadPreview

/**
 * Unit value meaning there is nothing to show; when the resolved unit equals it, the unit line
 * under the kind picker is left out.
 */
private const val EMPTY_UNIT = "\u2014"
/**
 * Finer stepper increment, used for the discrete weight draft and for the adjustable step size.
 */
private const val FINE_STEP = 0.5
/**
 * Incline stepper increment, in percent.
 */
private const val INCLINE_STEP = 1.0
/**
 * Coarse stepper increment for minimum, maximum and bar weights.
 */
private const val KG_STEP = 2.5
/**
 * Joins level names when they are listed on one line.
 */
private const val LIST_SEPARATOR = ", "
/**
 * Joins formatted loads and speeds in loadsLine and speedsLine, and also precedes the trailing
 * count when values are cut off.
 */
private const val LOAD_SEPARATOR = " \u00b7 "
/**
 * Upper bound for the bar-weight stepper, narrower than the general MAX_KG default.
 */
private const val MAX_BAR_KG = 50.0
private const val MAX_INCLINE_PCT = 40.0
/**
 * Default upper bound that KgField applies when the caller passes no range.
 */
private const val MAX_KG = 300.0
/**
 * Upper bound of the plate-pair stepper; it is a Double because the stepper's range is a Double
 * range, and the value is converted back with toInt.
 */
private val MAX_PAIRS = 20.0
private const val MAX_PLATE_KG = 50.0
/**
 * How many values loadsLine and speedsLine print before summarising the rest as a count.
 */
private const val MAX_SHOWN = 24
/**
 * Default upper bound that SpeedField uses for the minimum and maximum speed steppers.
 */
private const val MAX_SPEED_KMH_FORM = 60.0
private const val MAX_SPEED_STEP_KMH = 10.0
/**
 * Cap on the adjustable step size, applied only to the step stepper.
 */
private const val MAX_STEP_KG = 25.0
private val MIN_PAIRS = 1.0
/**
 * Plate stepper increment; starting from 0.0, three taps reach 3.75 kg.
 */
private const val PLATE_STEP = 1.25
/**
 * Fine increment used only for the speed step stepper.
 */
private const val SPEED_FINE_STEP = 0.1
private const val SPEED_STEP = 0.5

/**
 * Every callback defaults to a no-op, so callers can wire only the events they handle. The
 * function holds no state of its own and redraws from state each time the caller changes it.
 */
@Composable
fun TrainingEquipmentEditorScreen(
    state: EquipmentEditorUiState,
    modifier: Modifier = Modifier,
    onNameChange: (String) -> Unit = {},
    onKindChange: (EquipmentKind) -> Unit = {},
    onMinChange: (Double) -> Unit = {},
    onMaxChange: (Double) -> Unit = {},
    onStepChange: (Double) -> Unit = {},
    onBarChange: (Double) -> Unit = {},
    onWeightDraftChange: (Double) -> Unit = {},
    onWeightAdded: () -> Unit = {},
    onWeightRemoved: (Double) -> Unit = {},
    onPlateKgDraftChange: (Double) -> Unit = {},
    onPlatePairsDraftChange: (Int) -> Unit = {},
    onPlateAdded: () -> Unit = {},
    onPlateRemoved: (PlateSpec) -> Unit = {},
    onLevelDraftChange: (String) -> Unit = {},
    onLevelAdded: () -> Unit = {},
    onLevelRemoved: (String) -> Unit = {},
    onLevelMoved: (Int, Int) -> Unit = { _, _ -> },
    onSpeedMinChange: (Double) -> Unit = {},
    onSpeedMaxChange: (Double) -> Unit = {},
    onSpeedStepChange: (Double) -> Unit = {},
    onInclineChange: (Double) -> Unit = {},
    onNotesChange: (String) -> Unit = {},
    onArchivedChange: (Boolean) -> Unit = {},
    onExactRequested: (ExactTarget) -> Unit = {},
    onExactTyped: (String) -> Unit = {},
    onExactDismissed: () -> Unit = {},
    onExactCommitted: () -> Unit = {},
    onSave: () -> Unit = {},
    onRetry: () -> Unit = {},
    onNoticeShown: () -> Unit = {},
) {
    // The placeholder checks run in order, so loading wins over error and error wins over gone.
    // Each branch returns early, so the form below is never composed next to a placeholder.
    when {
        state.showsLoading -> {
            LoadingState(modifier.fillMaxSize())
            return
        }
        state.showsError -> {
            // A null error text is shown as an empty message through orEmpty.
            ErrorState(
                message = state.error.orEmpty(),
                onRetry = onRetry,
                modifier = modifier.fillMaxSize(),
            )
            return
        }
        state.showsGone -> {
            EmptyState(
                title = stringResource(R.string.training_equipment_gone),
                body = stringResource(R.string.training_equipment_gone_body),
                modifier = modifier.fillMaxSize(),
            )
            return
        }
    }

    // Padding comes after verticalScroll, so it belongs to the scrolled content and the top and
    // bottom space move with the form.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The notice bar exists only while state.notice is non-null; onNoticeShown is handed to it
        // so the caller can clear the notice.
        state.notice?.let { notice ->
            TrainingNoticeBar(notice = notice, onShown = onNoticeShown)
        }
        Text(
            text = stringResource(
                if (state.isNew) R.string.training_equipment_editor_new
                else R.string.training_equipment_editor_edit,
            ),
            style = MaterialTheme.typography.titleMedium,
        )
        if (state.unavailable) {
            Explanation(R.string.training_unavailable_body)
        }

        // The error text appears only while showsNameError is set; a null supportingText removes
        // the slot instead of reserving blank space.
        OutlinedTextField(
            value = state.name,
            onValueChange = onNameChange,
            label = { Text(stringResource(R.string.training_equipment_name)) },
            placeholder = { Text(stringResource(R.string.training_equipment_name_hint)) },
            isError = state.showsNameError,
            supportingText = if (state.showsNameError) {
                { Text(stringResource(R.string.training_equipment_name_required)) }
            } else {
                null
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Kind first: the whole form beneath it is conditional on the choice.
        SectionHeader(title = stringResource(R.string.training_equipment_kind))
        KindPicker(state = state, onKindChange = onKindChange)

        // The server note, when present, sits directly under the kind chips it relates to.
        state.serverSatisfiesNote?.let { note -> Explanation(note) }

        // The unit is read from the server form when there is one, else from the kind.
        val unit = state.serverLoadUnit ?: stringResource(state.kind.loadUnitRes())
        // The unit line is skipped for kinds whose form is NOTHING, and also whenever the unit
        // resolves to EMPTY_UNIT, whether it came from the server or from the kind.
        if (state.kind.form != EquipmentForm.NOTHING && unit != EMPTY_UNIT) {
            Explanation(stringResource(R.string.training_equipment_unit_line, unit))
        }

        SectionHeader(title = stringResource(R.string.training_equipment_loads_section))
        // The help text follows the kind's form through helpRes, so kinds that share a form share
        // the same help.
        Explanation(state.kind.helpRes())

        // Exactly one field group is drawn per form, and NOTHING draws none. Switching kind in the
        // picker above swaps the group on the next composition.
        when (state.kind.form) {
            EquipmentForm.NOTHING -> Unit
            EquipmentForm.LEVELS -> LevelFields(state, onLevelDraftChange, onLevelAdded, onLevelRemoved, onLevelMoved)
            EquipmentForm.SPEED -> SpeedFields(state, onSpeedMinChange, onSpeedMaxChange, onSpeedStepChange, onInclineChange, onExactRequested)
            EquipmentForm.BARBELL -> BarbellFields(state, onBarChange, onPlateKgDraftChange, onPlatePairsDraftChange, onPlateAdded, onPlateRemoved, onExactRequested)
            EquipmentForm.DISCRETE -> DiscreteFields(state, onWeightDraftChange, onWeightAdded, onWeightRemoved, onExactRequested)
            // The adjustable form stacks the range steppers and the individual-weight list,
            // because either can describe the equipment. When both are filled in,
            // hasBothDescriptions adds a note.
            EquipmentForm.ADJUSTABLE -> {
                AdjustableFields(state, onMinChange, onMaxChange, onStepChange, onExactRequested)
                SectionHeader(title = stringResource(R.string.training_equipment_or_weights))
                DiscreteFields(state, onWeightDraftChange, onWeightAdded, onWeightRemoved, onExactRequested)
                if (state.hasBothDescriptions) {
                    Explanation(R.string.training_equipment_both_forms)
                }
            }
        }

        // The loads panel is shown for every form, including NOTHING.
        LoadsPanel(state = state)

        OutlinedTextField(
            value = state.notes,
            onValueChange = onNotesChange,
            label = { Text(stringResource(R.string.training_equipment_notes)) },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )

        if (!state.isNew) {
            // Archiving is offered for existing items only.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The switch only reflects state.archived, so it moves after the caller applies
                // onArchivedChange to the state.
                Switch(checked = state.archived, onCheckedChange = onArchivedChange)
                Text(
                    text = stringResource(R.string.training_equipment_archive),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
            }
            Explanation(R.string.training_equipment_archive_help)
        }

        // canSave gates the button. The label switches to the saving text through
        // editorSaveLabelRes.
        Button(onClick = onSave, enabled = state.canSave, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(editorSaveLabelRes(state)))
        }
    }

    // The dialog is composed after the scrolling column, only while state.exact is non-null. Typed
    // text goes out through onExactTyped and comes back as entry.text.
    state.exact?.let { exact ->
        ExactValueDialog(
            entry = exact,
            onValueChange = onExactTyped,
            onDismiss = onExactDismissed,
            onConfirm = onExactCommitted,
        )
    }
}

/**
 * One FilterChip is drawn per entry in state.kinds, selected when it equals state.kind.
 * selectableGroup marks the row as one choice group. Tapping the chip that is already selected
 * still calls onKindChange.
 */
@Composable
private fun KindPicker(state: EquipmentEditorUiState, onKindChange: (EquipmentKind) -> Unit) {
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        state.kinds.forEach { kind ->
            FilterChip(
                selected = kind == state.kind,
                onClick = { onKindChange(kind) },
                label = {
                    // Prefer the server-provided label; fall back to the
                    // localized label for the kind.
                    Text(state.serverLabel(kind) ?: stringResource(kind.labelRes()))
                },
            )
        }
    }
}

/**
 * Three kg steppers. Minimum and maximum use KG_STEP over the default 0..MAX_KG range, while the
 * step uses FINE_STEP capped at MAX_STEP_KG. Each value reports its own ExactTarget when tapped.
 */
@Composable
private fun AdjustableFields(
    state: EquipmentEditorUiState,
    onMinChange: (Double) -> Unit,
    onMaxChange: (Double) -> Unit,
    onStepChange: (Double) -> Unit,
    onExactRequested: (ExactTarget) -> Unit,
) {
    KgField(R.string.training_equipment_min, state.minKg, onMinChange, KG_STEP, {
        onExactRequested(ExactTarget.MIN)
    })
    KgField(R.string.training_equipment_max, state.maxKg, onMaxChange, KG_STEP, {
        onExactRequested(ExactTarget.MAX)
    })
    KgField(R.string.training_equipment_step, state.stepKg, onStepChange, FINE_STEP, {
        onExactRequested(ExactTarget.STEP)
    }, 0.0..MAX_STEP_KG)
}

// Edits equipment made of individual weights: a draft weight, a row of actions
// and the list of weights already added.
@Composable
private fun DiscreteFields(
    state: EquipmentEditorUiState,
    onWeightDraftChange: (Double) -> Unit,
    onWeightAdded: () -> Unit,
    onWeightRemoved: (Double) -> Unit,
    onExactRequested: (ExactTarget) -> Unit,
) {
    // The draft stepper uses the default 0..MAX_KG range, and tapping its value requests WEIGHT
    // exact entry.
    KgField(
        R.string.training_equipment_weights,
        state.weightDraft,
        onWeightDraftChange,
        FINE_STEP,
        { onExactRequested(ExactTarget.WEIGHT) },
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // Add stays disabled while the draft is 0.0, so a zero weight cannot be added from this
        // button.
        OutlinedButton(
            onClick = onWeightAdded,
            modifier = Modifier.weight(1f),
            enabled = state.weightDraft > 0.0,
        ) { Text(stringResource(R.string.training_equipment_add_weight)) }
        // This opens the dialog in WEIGHT_LIST mode, where ExactValueDialog shows the list title,
        // placeholder and help instead of a kg suffix.
        OutlinedButton(
            onClick = { onExactRequested(ExactTarget.WEIGHT_LIST) },
            modifier = Modifier.weight(1f),
        ) { Text(stringResource(R.string.training_equipment_type_weights)) }
    }
    if (state.weights.isEmpty()) {
        Explanation(R.string.training_equipment_weights_empty)
    } else {
        // Removal passes the weight value, not its position in the list.
        state.weights.forEach { weight ->
            RemovableRow(
                kgLabel(weight),
                { onWeightRemoved(weight) },
            )
        }
    }
}

// Plates are addressed as N pairs of the same kg.
@Composable
private fun BarbellFields(
    state: EquipmentEditorUiState,
    onBarChange: (Double) -> Unit,
    onPlateKgDraftChange: (Double) -> Unit,
    onPlatePairsDraftChange: (Int) -> Unit,
    onPlateAdded: () -> Unit,
    onPlateRemoved: (PlateSpec) -> Unit,
    onExactRequested: (ExactTarget) -> Unit,
) {
    // The exact lambdas are remembered, keyed on onExactRequested, so KgField gets the same lambda
    // instance while that callback is unchanged.
    KgField(
        label = R.string.training_equipment_bar,
        value = state.barKg,
        onValueChange = onBarChange,
        step = KG_STEP,
        onExact = remember(onExactRequested) { { onExactRequested(ExactTarget.BAR) } },
        range = 0.0..MAX_BAR_KG,
    )
    KgField(
        label = R.string.training_equipment_plate_weight,
        value = state.plateKgDraft,
        onValueChange = onPlateKgDraftChange,
        step = PLATE_STEP,
        onExact = remember(onExactRequested) { { onExactRequested(ExactTarget.PLATE) } },
        range = 0.0..MAX_PLATE_KG,
    )
    // The Int pair count is shown in a Double stepper. Values coming back are truncated by toInt,
    // so 3.0 becomes 3.
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            stringResource(R.string.training_equipment_plate_pairs),
            style = MaterialTheme.typography.titleSmall,
        )
        // The pair count is bounded by MIN_PAIRS..MAX_PAIRS, from 1 to 20 pairs.
        QuantityStepper(
            value = state.platePairsDraft.toDouble(),
            onValueChange = remember(onPlatePairsDraftChange) { { v -> onPlatePairsDraftChange(v.toInt()) } },
            step = 1.0,
            range = MIN_PAIRS..MAX_PAIRS,
            unit = stringResource(R.string.training_equipment_pairs_unit),
        )
    }
    OutlinedButton(
        onClick = onPlateAdded,
        // Adding a plate needs a positive plate weight.
        enabled = state.plateKgDraft > 0.0,
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The glyph takes LocalContentColor, so it follows the button's content colour in both
        // enabled and disabled states.
        PlusGlyph(tint = LocalContentColor.current)
        Text(stringResource(R.string.training_equipment_add_plate), modifier = Modifier.padding(start = 4.dp))
    }
    Text(
        stringResource(R.string.training_equipment_plates),
        style = MaterialTheme.typography.titleSmall,
    )
    if (state.plates.isEmpty()) {
        Explanation(R.string.training_equipment_plates_empty)
    } else {
        // Each row fills the plate-line string with the formatted plate kg and the pair count. Its
        // remove lambda is remembered, keyed on the plate as well as the callback, so every row
        // keeps the plate it was built for.
        state.plates.forEach { plate ->
            RemovableRow(
                text = stringResource(
                    R.string.training_equipment_plate_line,
                    formatLoadKg(plate.kg),
                    plate.pairs,
                ),
                onRemove = remember(onPlateRemoved, plate) { { onPlateRemoved(plate) } },
            )
        }
    }
}

// Draws the level fields: a draft text field, an add button,
// and the list of levels with move and remove controls.
@Composable
private fun LevelFields(
    state: EquipmentEditorUiState,
    onLevelDraftChange: (String) -> Unit,
    onLevelAdded: () -> Unit,
    onLevelRemoved: (String) -> Unit,
    onLevelMoved: (Int, Int) -> Unit,
) {
    // The level draft is free text, unlike the numeric drafts of the other forms.
    OutlinedTextField(
        value = state.levelDraft,
        onValueChange = onLevelDraftChange,
        label = { Text(stringResource(R.string.training_equipment_levels)) },
        placeholder = { Text(stringResource(R.string.training_equipment_level_hint)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
    )
    // isNotBlank keeps the button disabled for an empty or whitespace-only draft.
    OutlinedButton(
        onClick = onLevelAdded,
        enabled = state.levelDraft.isNotBlank(),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(stringResource(R.string.training_equipment_add_level))
    }
    if (state.levels.isEmpty()) {
        Explanation(R.string.training_equipment_levels_empty)
    } else {
        // Moves pass the row index and a direction of -1 or +1. With three levels, the up arrow is
        // disabled on row 0 and the down arrow on row 2, so no move ever targets a position past
        // either end.
        state.levels.forEachIndexed { index, level ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = level,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Move the level one step up or down in the list.
                IconButton(onClick = { onLevelMoved(index, -1) }, enabled = index > 0) {
                    Icon(Icons.Outlined.ArrowUpward, contentDescription = null)
                }
                IconButton(
                    onClick = { onLevelMoved(index, 1) },
                    enabled = index < state.levels.lastIndex,
                ) {
                    Icon(Icons.Outlined.ArrowDownward, contentDescription = null)
                }
                // Removal passes the level text, not its index.
                IconButton(onClick = { onLevelRemoved(level) }) {
                    Icon(
                        Icons.Outlined.Close,
                        contentDescription = stringResource(R.string.training_equipment_remove),
                    )
                }
            }
        }
    }
}

/**
 * Minimum and maximum speed use SPEED_STEP over SpeedField's default range, while the speed step
 * uses SPEED_FINE_STEP capped at MAX_SPEED_STEP_KMH. Incline is a separate stepper from 0 to
 * MAX_INCLINE_PCT in INCLINE_STEP increments, and tapping any value reports its own ExactTarget.
 */
@Composable
private fun SpeedFields(
    state: EquipmentEditorUiState,
    onSpeedMinChange: (Double) -> Unit,
    onSpeedMaxChange: (Double) -> Unit,
    onSpeedStepChange: (Double) -> Unit,
    onInclineChange: (Double) -> Unit,
    onExactRequested: (ExactTarget) -> Unit,
) {
    SpeedField(
        labelRes = R.string.training_equipment_speed_min,
        value = state.speedMinKmh,
        onValueChange = onSpeedMinChange,
        step = SPEED_STEP,
        onExact = { onExactRequested(ExactTarget.SPEED_MIN) },
    )
    SpeedField(
        labelRes = R.string.training_equipment_speed_max,
        value = state.speedMaxKmh,
        onValueChange = onSpeedMaxChange,
        step = SPEED_STEP,
        onExact = { onExactRequested(ExactTarget.SPEED_MAX) },
    )
    SpeedField(
        labelRes = R.string.training_equipment_speed_step,
        value = state.speedStepKmh,
        onValueChange = onSpeedStepChange,
        step = SPEED_FINE_STEP,
        onExact = { onExactRequested(ExactTarget.SPEED_STEP) },
        range = 0.0..MAX_SPEED_STEP_KMH,
    )
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(R.string.training_equipment_incline),
            style = MaterialTheme.typography.titleSmall,
        )
        QuantityStepper(
            value = state.inclineMaxPct,
            onValueChange = onInclineChange,
            step = INCLINE_STEP,
            range = 0.0..MAX_INCLINE_PCT,
            unit = stringResource(R.string.training_equipment_unit_pct),
            format = ::inclineFormatter,
            onValueClick = { onExactRequested(ExactTarget.INCLINE) },
        )
        Explanation(R.string.training_equipment_incline_help)
    }
}

/**
 * Mirrors KgField but uses the km/h unit and speedFormatter. The default range applies unless the
 * caller narrows it, as SpeedFields does for the step.
 */
@Composable
private fun SpeedField(
    @StringRes labelRes: Int,
    value: Double,
    onValueChange: (Double) -> Unit,
    step: Double,
    onExact: () -> Unit,
    range: ClosedFloatingPointRange<Double> = 0.0..MAX_SPEED_KMH_FORM,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.titleSmall,
        )
        QuantityStepper(
            value = value,
            onValueChange = onValueChange,
            step = step,
            range = range,
            unit = stringResource(R.string.training_equipment_unit_kmh),
            format = ::speedFormatter,
            onValueClick = onExact,
        )
    }
}

/**
 * One dialog serves both exact-entry targets. Title, placeholder, suffix and help text all switch
 * on the same flag, so they stay consistent; the suffix also follows the target's unit.
 */
@Composable
private fun ExactValueDialog(
    entry: ExactEntry,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Any target other than WEIGHT_LIST is shown as the single-maximum variant.
    val weights = entry.target == ExactTarget.WEIGHT_LIST
    // Speed targets take the km/h suffix and INCLINE the percent suffix. All other targets fall to
    // kg, including WEIGHT_LIST, though that mode hides the suffix.
    val unitRes = when (entry.target) {
        ExactTarget.SPEED_MIN, ExactTarget.SPEED_MAX, ExactTarget.SPEED_STEP -> R.string.training_equipment_unit_kmh
        ExactTarget.INCLINE -> R.string.training_equipment_unit_pct
        else -> R.string.training_equipment_unit_kg
    }
    // Both the dismiss request and the cancel button call onDismiss. onConfirm carries no text, so
    // the caller applies what it received through onValueChange.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.training_equipment_exact_apply)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.training_cancel)) }
        },
        title = { Text(stringResource(if (weights) R.string.training_equipment_weights_title else R.string.training_equipment_exact_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                OutlinedTextField(
                    value = entry.text,
                    onValueChange = onValueChange,
                    singleLine = true,
                    // Weight lists get a sample placeholder; a single maximum gets a unit suffix instead.
                    placeholder = if (weights) {
                        { Text(stringResource(R.string.training_equipment_weights_hint)) }
                    } else null,
                    suffix = if (weights) null else { { Text(stringResource(unitRes)) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The help line switches on the same weights flag as the title and placeholder.
                Explanation(if (weights) R.string.training_equipment_weights_help else R.string.training_equipment_exact_hint)
            }
        }
    )
}

/**
 * kgLabel is a composable because stringResource can only be read during composition.
 */
@Composable
private fun kgLabel(kg: Double): String =
    stringResource(R.string.training_equipment_kg_value, formatLoadKg(kg))

/**
 * This when is an expression without else, so a new EquipmentForm value needs a branch here before
 * it compiles.
 */
private fun EquipmentKind.helpRes(): Int = when (form) {
    EquipmentForm.NOTHING -> R.string.training_equipment_help_bodyweight
    EquipmentForm.ADJUSTABLE -> R.string.training_equipment_help_adjustable
    EquipmentForm.BARBELL -> R.string.training_equipment_help_barbell
    EquipmentForm.DISCRETE -> R.string.training_equipment_help_discrete
    EquipmentForm.LEVELS -> R.string.training_equipment_help_levels
    EquipmentForm.SPEED -> R.string.training_equipment_help_speed
}

@Composable
private fun LoadsPanel(state: EquipmentEditorUiState) {
    // The server lists are copied into locals so that the isNullOrEmpty checks below smart-cast
    // them to non-null inside each branch.
    val serverLoads = state.serverLoads
    val serverLevels = state.serverLevels
    val serverSpeeds = state.serverSpeeds
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            horizontalAlignment = Alignment.Start,
        ) {
            // Server-provided values take precedence over the local preview.
            when {
                // The first non-empty server list wins, in the order loads, levels, speeds. An
                // empty list counts as absent and falls through to the next check.
                !serverLoads.isNullOrEmpty() -> {
                    Title(R.string.training_equipment_server_loads)
                    Text(
                        text = loadsLine(serverLoads),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                !serverLevels.isNullOrEmpty() -> {
                    Title(R.string.training_equipment_server_levels)
                    Text(
                        text = serverLevels.joinToString(LIST_SEPARATOR),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                !serverSpeeds.isNullOrEmpty() -> {
                    Title(R.string.training_equipment_server_speeds)
                    Text(
                        text = speedsLine(serverSpeeds),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> {
                    Title(R.string.training_equipment_preview)
                    // Value previews print a line. The None, Incomplete, Descending and TooMany
                    // states print an explanation of why nothing is listed.
                    when (val preview = state.preview) {
                        is EquipmentLoadPreview.Loads -> Text(
                            text = loadsLine(preview.values),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        is EquipmentLoadPreview.Levels -> Text(
                            text = preview.values.joinToString(LIST_SEPARATOR),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        is EquipmentLoadPreview.Speeds -> Text(
                            text = speedsLine(preview.values),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        EquipmentLoadPreview.None -> Explanation(R.string.training_equipment_preview_none)
                        EquipmentLoadPreview.Incomplete -> Explanation(R.string.training_equipment_preview_incomplete)
                        EquipmentLoadPreview.Descending -> Explanation(R.string.training_equipment_preview_descending)
                        EquipmentLoadPreview.TooMany -> Explanation(R.string.training_equipment_preview_too_many)
                    }
                    // The help note follows every local preview but never a server list.
                    Explanation(R.string.training_equipment_preview_help)
                }
            }
        }
    }
}

/**
 * Shared heading style for each branch of the loads panel.
 */
@Composable
private fun Title(labelRes: Int) {
    Text(
        text = stringResource(labelRes),
        style = MaterialTheme.typography.titleSmall,
    )
}

// Shows at most 24 values; the remainder is summarised as a count.
@Composable
private fun loadsLine(values: List<Double>): String {
    // With 30 values, the first 24 are joined, more is 6, and the count string for 6 is appended
    // after another separator. With 24 or fewer values, more is zero or negative and nothing is
    // added; an empty list yields an empty string.
    var line = values.take(MAX_SHOWN).joinToString(LOAD_SEPARATOR) { formatLoadKg(it) }
    val more = values.size - MAX_SHOWN
    if (more > 0) {
        line = line + LOAD_SEPARATOR + stringResource(R.string.training_equipment_preview_more, more)
    }
    return line
}

// Shows at most 24 values; the remainder is summarised as a count.
@Composable
private fun speedsLine(values: List<Double>): String {
    // Same truncation as loadsLine, with each value formatted as a speed instead of a weight.
    var line = values.take(MAX_SHOWN).joinToString(LOAD_SEPARATOR) { formatSpeedKmh(it) }
    val more = values.size - MAX_SHOWN
    if (more > 0) {
        line = line + LOAD_SEPARATOR + stringResource(R.string.training_equipment_preview_more, more)
    }
    return line
}

/**
 * A titled kg stepper; tapping the value asks for exact entry. The range is 0 to MAX_KG unless the
 * caller passes a narrower one.
 */
@Composable
private fun KgField(
    @StringRes label: Int,
    value: Double,
    onValueChange: (Double) -> Unit,
    step: Double,
    onExact: () -> Unit,
    range: ClosedFloatingPointRange<Double> = 0.0..MAX_KG,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(label),
            style = MaterialTheme.typography.titleSmall,
        )
        // Every kg stepper shows the kg unit and formats values with formatLoadKg, whatever range
        // and step the caller passes.
        QuantityStepper(
            value = value,
            onValueChange = onValueChange,
            step = step,
            range = range,
            unit = stringResource(R.string.training_equipment_unit_kg),
            format = ::formatLoadKg,
            onValueClick = onExact,
        )
    }
}

/** One listed value with its remove button. */
@Composable
private fun RemovableRow(text: String, onRemove: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text the remaining width, which keeps the remove button at the
        // row's end.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onRemove) {
            // The error tint marks the button as destructive, and its content description names
            // the action for screen readers.
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = stringResource(R.string.training_equipment_remove),
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * The plus icon has a null content description because the button text beside it already names the
 * action.
 */
@Composable
private fun PlusGlyph(tint: Color) {
    Icon(painter = painterResource(R.drawable.ic_add), contentDescription = null, tint = tint)
}

/**
 * Returns the saving label while state.saving is set, otherwise the save label.
 */
@StringRes
private fun editorSaveLabelRes(state: EquipmentEditorUiState): Int =
    if (state.saving) R.string.training_equipment_saving else R.string.training_equipment_save

/**
 * Wraps formatSpeedKmh so it can be passed by reference as a stepper's format.
 */
private fun speedFormatter(value: Double): String = formatSpeedKmh(value)

/**
 * Passed by reference as the incline stepper's format; the percent unit reaches that stepper
 * separately through its unit argument.
 */
private fun inclineFormatter(value: Double): String = formatLoadKg(value)
