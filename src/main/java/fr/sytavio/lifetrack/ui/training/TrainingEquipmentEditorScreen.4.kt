package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.PlateSpec
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.QuantityStepper
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

// Plates are addressed as N pairs of the same kg.
private val MIN_PAIRS = 0.0
private val MAX_PAIRS = 20.0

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
    KgField(
        label = R.string.training_equipment_bar,
        value = state.barKg,
        onValueChange = onBarChange,
        step = 2.5,
        onExact = remember(onExactRequested) { { onExactRequested(ExactTarget.BAR) } },
        range = 0.0..50.0,
    )
    KgField(
        label = R.string.training_equipment_plate_weight,
        value = state.plateKgDraft,
        onValueChange = onPlateKgDraftChange,
        step = 1.25,
        onExact = remember(onExactRequested) { { onExactRequested(ExactTarget.PLATE) } },
        range = 0.0..50.0,
    )
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            stringResource(R.string.training_equipment_plate_pairs),
            style = MaterialTheme.typography.titleSmall,
        )
        // The pair count is bounded by MIN_PAIRS..MAX_PAIRS, from 0 to 20 pairs.
        QuantityStepper(
            value = state.platePairsDraft.toDouble(),
            onValueChange = remember(onPlatePairsDraftChange) { { v -> onPlatePairsDraftChange(v.toInt()) } },
            step = 1.0,
            valueRange = MIN_PAIRS..MAX_PAIRS,
            unitLabel = stringResource(R.string.training_equipment_pairs_unit),
        )
    }
    OutlinedButton(
        onClick = onPlateAdded,
        // Adding a plate needs a positive plate weight.
        enabled = state.plateKgDraft > 0.0,
        modifier = Modifier.fillMaxWidth(),
    ) {
        PlusGlyph(tint = LocalContentColor.current)
        Text(stringResource(R.string.training_equipment_plates_add), modifier = Modifier.padding(start = 4.dp))
    }
    Text(
        stringResource(R.string.training_equipment_plates),
        style = MaterialTheme.typography.titleSmall,
    )
    // With no plates, an explanation replaces the list under the header.
    if (state.plates.isEmpty()) {
        Explanation(R.string.training_equipment_plates_empty)
    } else {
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
