package fr.sytavio.lifetrack.ui.training

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.QuantityStepper
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Emits its fields without a wrapping layout, so their stacking and spacing come from the caller's
 * container. Each exact-entry request carries an ExactTarget so one shared handler knows which
 * value to set.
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
        step = 0.5,
        onExact = { onExactRequested(ExactTarget.SPEED_MIN) },
    )
    SpeedField(
        labelRes = R.string.training_equipment_speed_max,
        value = state.speedMaxKmh,
        onValueChange = onSpeedMaxChange,
        step = 0.5,
        onExact = { onExactRequested(ExactTarget.SPEED_MAX) },
    )
    // The step field moves by 0.1 within 0.0 to 10.0 instead of the default 0 to 60 range.
    SpeedField(
        labelRes = R.string.training_equipment_speed_step,
        value = state.speedStepKmh,
        onValueChange = onSpeedStepChange,
        step = 0.1,
        onExact = { onExactRequested(ExactTarget.SPEED_STEP) },
        range = 0.0..10.0,
    )
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = stringResource(R.string.training_equipment_incline),
            style = MaterialTheme.typography.titleSmall,
        )
        // Built on QuantityStepper directly rather than SpeedField, because incline needs the
        // percent unit, its own formatter and a 0 to 40 range in steps of 1.
        QuantityStepper(
            value = state.inclineMaxPct,
            onValueChange = onInclineChange,
            step = 1.0,
            range = 0.0..40.0,
            unitLabel = stringResource(R.string.training_equipment_unit_pct),
            formatValue = ::inclineFormatter,
            onExactValueRequest = { onExactRequested(ExactTarget.INCLINE) },
        )
        Explanation(R.string.training_equipment_incline_help)
    }
}

/**
 * Shows a titled km/h stepper formatted by speedFormatter. The range is 0.0 to 60.0 unless the
 * caller passes a narrower one.
 */
@Composable
private fun SpeedField(
    @StringRes labelRes: Int,
    value: Double,
    onValueChange: (Double) -> Unit,
    step: Double,
    onExact: () -> Unit,
    range: ClosedFloatingPointRange<Double> = 0.0..60.0,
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
            unitLabel = stringResource(R.string.training_equipment_unit_kmh),
            formatValue = ::speedFormatter,
            onExactValueRequest = onExact,
        )
    }
}
