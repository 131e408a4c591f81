/*
 * Defines the calibration sheet's text labels as shared composable lambdas. Two take a RowScope
 * receiver for button-style slots, and two are plain for slots without a receiver.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import fr.sytavio.lifetrack.R

// Hoisted lambdas for CalibrationSheet
internal val calibrationSheetClose: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.calibration_sheet_close)) }

internal val calibrationSheetReference: @Composable () -> Unit = { Text(stringResource(R.string.calibration_sheet_reference)) }

internal val calibrationManualField: @Composable () -> Unit = { Text(stringResource(R.string.calibration_manual_field)) }

/**
 * Kept to one line with an ellipsis, so a long translation is cut off rather than wrapping and
 * making its row taller.
 */
internal val calibrationManualClear: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.calibration_manual_clear),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
