/*
 * Holds fixed composable lambdas for the labels, hints and icons of the training equipment editor,
 * ready to be passed into component slots. Each lambda looks up its text through stringResource at
 * composition time, so the words shown follow the current locale and configuration. Lambdas with a
 * RowScope receiver fit slots whose content is declared as RowScope.() -> Unit, while the plain
 * ones fit no-receiver slots.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/** Shared composable labels and icons used by the training equipment editor screen. */
internal object `ComposableSingletons$TrainingEquipmentEditorScreenLabels` {
    internal val nameLabel: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_name)) }

    internal val nameHint: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_name_hint)) }

    internal val nameRequired: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_name_required)) }

    internal val notesLabel: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_notes)) }

    /**
     * The RowScope receiver only matches the slot's type; the body does not use the scope.
     */
    internal val addWeightLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_equipment_add_weight)) }

    internal val typeWeightsLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_equipment_type_weights)) }

    internal val addPlateLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_equipment_add_plate)) }

    internal val levelsLabel: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_levels)) }

    internal val levelHint: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_level_hint)) }

    internal val addLevelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_equipment_add_level)) }

    /**
     * The content description comes from a string resource, so accessibility services announce a
     * localized action name rather than nothing.
     */
    internal val moveUpIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_expand_less),
            contentDescription = stringResource(R.string.training_equipment_move_up),
        );
    }

    internal val moveDownIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_expand_more),
            contentDescription = stringResource(R.string.training_equipment_move_down),
        );
    }

    /**
     * Tinted with the error color of the active MaterialTheme color scheme, so it changes with
     * light and dark themes.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.training_equipment_remove),
            tint = MaterialTheme.colorScheme.error,
        );
    }

    /**
     * Same drawable, description and error tint as removeIcon.
     */
    internal val removeIconAlt: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.training_equipment_remove),
            tint = MaterialTheme.colorScheme.error,
        );
    }

    /**
     * Shows the kilogram unit from resources, with no conversion applied.
     */
    internal val kgUnitLabel: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_unit_kg)) }

    internal val weightsHint: @Composable () -> Unit = { Text(stringResource(R.string.training_equipment_weights_hint)) }

    internal val exactApplyLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_equipment_exact_apply)) }

    /**
     * Uses the general training cancel string instead of an equipment-specific one.
     */
    internal val exactCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.training_cancel)) }
}
