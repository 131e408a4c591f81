package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

@Composable
private fun KindPicker(state: EquipmentEditorUiState, onKindChange: (EquipmentKind) -> Unit) {
    // selectableGroup marks the chips as one selection group for accessibility services.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // A chip shows as selected only when its kind equals state.kind, so if state.kind is not
        // in kinds, no chip is selected.
        state.kinds.forEach { kind ->
            FilterChip(
                selected = kind == state.kind,
                onClick = { onKindChange(kind) },
                label = {
                    // Prefer the server-provided label; fall back to the
                    // localized label for the kind.
                    Text(state.serverLabel(kind) ?: stringResource(labelRes(kind)))
                },
            )
        }
    }
}

/**
 * Each field tags its exact-entry request with an ExactTarget, so one callback serves all three.
 */
@Composable
private fun AdjustableFields(
    state: EquipmentEditorUiState,
    onMinChange: (Double) -> Unit,
    onMaxChange: (Double) -> Unit,
    onStepChange: (Double) -> Unit,
    onExactRequested: (ExactTarget) -> Unit,
) {
    KgField(R.string.training_equipment_min, state.minKg, onMinChange, 2.5, {
        onExactRequested(ExactTarget.MIN)
    })
    KgField(R.string.training_equipment_max, state.maxKg, onMaxChange, 2.5, {
        onExactRequested(ExactTarget.MAX)
    })
    // Step takes a finer 0.5 and is the only field given an explicit 0.0..25.0 range; min and max
    // rely on KgField's default.
    KgField(R.string.training_equipment_step, state.stepKg, onStepChange, 0.5, {
        onExactRequested(ExactTarget.STEP)
    }, 0.0..25.0)
}
