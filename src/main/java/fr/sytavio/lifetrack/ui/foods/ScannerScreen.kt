package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** White close icon for the scanner. */
internal val scannerCloseIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.foods_scan_close),
        tint = Color.White,
    )
}

/** Button content for entering a barcode manually. */
internal val manualEntryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_keyboard), null, Modifier.size(18.dp))
    Spacer(Modifier.width(LifeTrackSpacing.small))
    Text(stringResource(R.string.food_scan_manual))
}

/** Button content for opening the search. */
internal val scannerSearchButtonContent: @Composable RowScope.() -> Unit = {
    Icon(painterResource(R.drawable.ic_search), null, Modifier.size(18.dp))
    Spacer(Modifier.width(LifeTrackSpacing.small))
    Text(stringResource(R.string.foods_scan_search))
}

/** Retry button content. */
internal val scannerRetryButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.food_retry))
}

/** Dialog title for entering a barcode manually. */
internal val manualBarcodeTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.food_manual_title))
}

/** Label for the manual barcode input. */
internal val manualBarcodeFieldLabel: @Composable () -> Unit = { Text(stringResource(R.string.food_manual_label)) }

/** Submit button content for the manual barcode dialog. */
internal val manualBarcodeConfirmButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.food_manual_submit))
}

/** Dismiss action for the manual barcode dialog. */
internal val manualBarcodeDismissButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.food_cancel)) }
