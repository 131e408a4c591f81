/*
 * Draws a stepper row with a minus button, the value with its unit, and a plus button. It holds no
 * state of its own: each press reports value ± step through onValueChange, and the caller must
 * pass the new number back as value. A button is disabled when a whole step would cross a bound of
 * range. The centre label turns into a button only when onValueClick is given and the stepper is
 * enabled.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Tolerance for the bound checks, so Double rounding at an edge does not disable a button. For
 * example, a value of 0.09999999999999998 with step 0.1 gives about -2e-17, which is below 0.0 but
 * within Epsilon, so decrease stays enabled.
 */
private const val Epsilon = 1.0E-6

/** Steps the quantity by [step] within [range]. `value` and the bounds share one unit. */
@Composable
fun QuantityStepper(
    value: Double,
    onValueChange: (Double) -> Unit,
    modifier: Modifier = Modifier,
    step: Double = 10.0,
    range: ClosedFloatingPointRange<Double> = 0.0..5000.0,
    unit: String = stringResource(R.string.unit_gram),
    stepUnit: String = unit,
    format: (Double) -> String = LifeTrackFormat::grams,
    enabled: Boolean = true,
    onValueClick: (() -> Unit)? = null,
) {
    // A button is enabled only if a full step stays in range. With value 4995, step 10 and range
    // 0..5000, 5005 exceeds 5000, so increase is disabled and 5000 cannot be reached from there.
    val canDecrease = enabled && value - step >= range.start - Epsilon
    val canIncrease = enabled && value + step <= range.endInclusive + Epsilon
    // The same format is used for the value and the step, so both labels read in one unit.
    val valueLabel = format(value)
    val stepLabel = format(step)

    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.extraLarge)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(LifeTrackSpacing.tight),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The remember keys make the lambda rebuild when value, step, range or the callback
        // change. coerceIn clamps the overshoot that Epsilon allows back onto the bound.
        StepButton(
            iconRes = R.drawable.ic_remove,
            contentDescription = stringResource(R.string.quantity_decrease_by, stepLabel, stepUnit),
            enabled = canDecrease,
            onClick = remember(onValueChange, value, step, range) {
                { onValueChange((value - step).coerceIn(range)) }
            },
        )
        // The 108dp minimum width keeps the label from narrowing below that width when the value
        // is short.
        Text(
            text = stringResource(R.string.quantity_value, valueLabel, unit),
            style = LifeTrackFigures.large,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .widthIn(min = 108.dp)
                .then(
                    if (onValueClick == null || !enabled) {
                        // Without a click handler, or when disabled, the label gets no click
                        // target and no extra padding.
                        Modifier
                    } else {
                        Modifier
                            .clip(MaterialTheme.shapes.medium)
                            .clickable(
                                role = Role.Button,
                                onClickLabel = stringResource(R.string.quantity_edit),
                                onClick = onValueClick,
                            )
                            .padding(horizontal = 0.dp, vertical = LifeTrackSpacing.small)
                    }
                ),
        )
        StepButton(
            iconRes = R.drawable.ic_add,
            contentDescription = stringResource(R.string.quantity_increase_by, stepLabel, stepUnit),
            enabled = canIncrease,
            onClick = remember(onValueChange, value, step, range) {
                { onValueChange((value + step).coerceIn(range)) }
            },
        )
    }
}

/**
 * Draws a 48dp tonal icon button around a 22dp icon. The contentDescription sits on the icon, so
 * screen readers announce the step size and unit.
 */
@Composable
private fun StepButton(
    iconRes: Int,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    FilledTonalIconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.size(48.dp),
        colors = IconButtonDefaults.filledTonalIconButtonColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        ),
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(22.dp),
        )
    }
}
