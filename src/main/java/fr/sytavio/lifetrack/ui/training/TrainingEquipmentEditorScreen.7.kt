package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentForm
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * One dialog serves both exact-entry targets. Title, placeholder, suffix and help text all switch
 * on the same flag, so they stay consistent.
 */
@Composable
private fun ExactValueDialog(
    entry: ExactEntry,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Any target other than WEIGHTS is shown as the single-maximum variant.
    val weights = entry.target == ExactTarget.WEIGHTS
    // Back, tapping outside and Cancel all go through onDismiss, so they behave the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.training_equipment_exact_set)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.training_equipment_exact_cancel)) }
        },
        title = { Text(stringResource(if (weights) R.string.training_equipment_exact_weights else R.string.training_equipment_exact_max)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // The decimal keyboard is only a hint and does not filter characters, so
                // entry.text may hold anything.
                OutlinedTextField(
                    value = entry.text,
                    onValueChange = onValueChange,
                    singleLine = true,
                    // Weight lists get a sample placeholder; a single maximum gets a kg suffix instead.
                    placeholder = if (weights) {
                        { Text(stringResource(R.string.training_equipment_exact_weights_placeholder)) }
                    } else null,
                    suffix = if (weights) null else { { Text(stringResource(R.string.training_equipment_unit_kg)) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                Explanation(if (weights) R.string.training_equipment_weights_help else R.string.training_equipment_exact_hint)
            }
        }
    )
}

/**
 * Composable only because stringResource needs composition.
 */
@Composable
private fun kgLabel(kg: Double): String =
    stringResource(R.string.training_equipment_kg_value, formatLoadKg(kg))

/**
 * The when has no else branch, so adding an EquipmentForm value will not compile until it gets a
 * help string here.
 */
private fun EquipmentKind.helpRes(): Int = when (form) {
    EquipmentForm.NOTHING -> R.string.training_equipment_help_bodyweight
    EquipmentForm.ADJUSTABLE -> R.string.training_equipment_help_adjustable
    EquipmentForm.BARBELL -> R.string.training_equipment_help_barbell
    EquipmentForm.DISCRETE -> R.string.training_equipment_help_discrete
    EquipmentForm.LEVELS -> R.string.training_equipment_help_levels
    EquipmentForm.SPEED -> R.string.training_equipment_help_speed
}
