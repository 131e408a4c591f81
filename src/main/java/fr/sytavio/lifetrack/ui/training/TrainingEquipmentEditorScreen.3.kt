package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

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
    // The trailing action requests exact entry for the single draft weight.
    KgField(
        R.string.training_equipment_weights,
        state.weightDraft,
        onWeightDraftChange,
        0.5,
        { onExactRequested(ExactTarget.WEIGHT) },
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // Adding is offered only while the draft is above zero, so a zero or negative draft never
        // reaches onWeightAdded from this button.
        OutlinedButton(
            onClick = onWeightAdded,
            modifier = Modifier.weight(1f),
            enabled = state.weightDraft > 0.0,
        ) { Text(stringResource(R.string.action_add)) }
        OutlinedButton(
            onClick = { onExactRequested(ExactTarget.WEIGHT_LIST) },
            modifier = Modifier.weight(1f),
            enabled = false,
        ) { Text(stringResource(R.string.action_exact)) }
    }
    // An empty list shows an explanation instead of rows.
    if (state.weights.isEmpty()) {
        Explanation(R.string.training_equipment_weights_empty)
    } else {
        // Removal passes the weight value, not its position, so two equal weights give identical
        // callbacks here.
        state.weights.forEach { weight ->
            RemovableRow(
                kgLabel(weight),
                { onWeightRemoved(weight) },
            )
        }
    }
}
