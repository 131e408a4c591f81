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

/**
 * Marks a kind that has no load unit. The unit line below is hidden when the resolved unit equals
 * it.
 */
private const val EMPTY_UNIT = "\u2014"
private const val FINE_STEP = 0.5
private const val INCLINE_STEP = 1.0
private const val KG_STEP = 2.5
private const val LIST_SEPARATOR = ", "
private const val LOAD_SEPARATOR = " \u00b7 "
private const val MAX_BAR_KG = 50.0
private const val MAX_INCLINE_PCT = 40.0
private const val MAX_KG = 300.0
private val MAX_PAIRS = 20.0
private const val MAX_PLATE_KG = 50.0
private const val MAX_SHOWN = 24
private const val MAX_SPEED_KMH_FORM = 60.0
private const val MAX_SPEED_STEP_KMH = 10.0
private const val MAX_STEP_KG = 25.0
private val MIN_PAIRS = 1.0
private const val PLATE_STEP = 1.25
private const val SPEED_FINE_STEP = 0.1
private const val SPEED_STEP = 0.5

/**
 * A stateless screen: every edit goes out through a callback. Each callback defaults to a no-op,
 * so a caller can pass only the state.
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
    // Loading is tested before error, and error before gone, so if several flags are set at once
    // the earlier state wins. Each branch returns early, which skips the form and also the
    // exact-value dialog at the end.
    when {
        state.showsLoading -> {
            LoadingState(modifier.fillMaxSize())
            return
        }
        state.showsError -> {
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

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The notice bar is drawn first so it sits above the title; onNoticeShown lets the caller
        // clear the notice.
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

        OutlinedTextField(
            value = state.name,
            onValueChange = onNameChange,
            label = { Text(stringResource(R.string.training_equipment_name)) },
            placeholder = { Text(stringResource(R.string.training_equipment_name_placeholder)) },
            isError = state.showsNameError,
            supportingText = if (state.showsNameError) {
                { Text(stringResource(R.string.training_equipment_name_error)) }
            } else {
                // Null rather than an empty Text, so no supporting line is laid out when the name
                // is valid.
                null
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        // Kind first: the whole form beneath it is conditional on the choice.
        SectionHeader(title = stringResource(R.string.training_equipment_kind))
        KindPicker(state = state, onKindChange = onKindChange)

        state.serverSatisfiesNote?.let { note -> Explanation(note) }

        // The unit is read from the server form when there is one, else from the kind.
        val unit = state.serverLoadUnit ?: stringResource(loadUnitRes(state.kind))
        // Both checks are needed. A NOTHING form takes no loads, and a server unit can itself be
        // the placeholder dash.
        if (state.kind.form != EquipmentForm.NOTHING && unit != EMPTY_UNIT) {
            Explanation(stringResource(R.string.training_equipment_unit_line, unit))
        }

        SectionHeader(title = stringResource(R.string.training_equipment_loads_section))
        Explanation(helpRes(state.kind))

        when (state.kind.form) {
            // No fields here, but the help text above and the loads panel below are still shown.
            EquipmentForm.NOTHING -> Unit
            EquipmentForm.LEVELS -> LevelFields(state, onLevelDraftChange, onLevelAdded, onLevelRemoved, onLevelMoved)
            EquipmentForm.SPEED -> SpeedFields(state, onSpeedMinChange, onSpeedMaxChange, onSpeedStepChange, onInclineChange, onExactRequested)
            EquipmentForm.BARBELL -> BarbellFields(state, onBarChange, onPlateKgDraftChange, onPlatePairsDraftChange, onPlateAdded, onPlateRemoved, onExactRequested)
            EquipmentForm.DISCRETE -> DiscreteFields(state, onWeightDraftChange, onWeightAdded, onWeightRemoved, onExactRequested)
            // An adjustable item can be described either as a min/max/step range or as a list of
            // fixed weights. Both editors are shown, and a note appears once both are filled in.
            EquipmentForm.ADJUSTABLE -> {
                AdjustableFields(state, onMinChange, onMaxChange, onStepChange, onExactRequested)
                SectionHeader(title = stringResource(R.string.training_equipment_or_weights))
                DiscreteFields(state, onWeightDraftChange, onWeightAdded, onWeightRemoved, onExactRequested)
                if (state.hasBothDescriptions) {
                    Explanation(R.string.training_equipment_both_forms)
                }
            }
        }

        // Placed after every kind's fields, so it sits in the same spot whichever form is active.
        LoadsPanel(state = state)

        OutlinedTextField(
            value = state.notes,
            onValueChange = onNotesChange,
            label = { Text(stringResource(R.string.training_equipment_notes)) },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )

        // A new item has no stored record to archive, so the switch only appears when editing.
        if (!state.isNew) {
            // Archiving is offered for existing items only.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Switch(checked = state.archived, onCheckedChange = onArchivedChange)
                Text(
                    text = stringResource(R.string.training_equipment_archive),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
            }
            Explanation(R.string.training_equipment_archive_help)
        }

        // Saving stays disabled until the state reports the form as valid.
        Button(onClick = onSave, enabled = state.canSave, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(editorSaveLabelRes(state)))
        }
    }

    // Drawn outside the scrolling column, so the dialog does not depend on scroll position. It
    // opens whenever an exact-value target is set and closes when that is cleared.
    state.exact?.let { exact ->
        ExactValueDialog(
            exact = exact,
            onTextChange = onExactTyped,
            onDismiss = onExactDismissed,
            onCommit = onExactCommitted,
        )
    }
}
