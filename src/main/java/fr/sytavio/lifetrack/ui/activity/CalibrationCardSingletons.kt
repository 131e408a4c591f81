/*
 * Provides the calibration card's shared composable pieces: a row-scoped button label and a
 * receiver-less icon lambda. Each is built once, so callers pass a stable instance.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R

// Hoisted lambdas for CalibrationCard
internal val calibrationOpen: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.calibration_open)) }

/**
 * Has no RowScope receiver, so it fits plain composable slots such as an icon button's content.
 * The content description gives the close icon an accessible label. The tint is read from the
 * theme's color scheme when it is composed.
 */
internal val calibrationObservationDropIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.calibration_observation_drop),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
