/*
 * Draws the food barcode scanner from a `FoodsUiState` snapshot and sends every user action out
 * through the `FoodsActions` callbacks, so it keeps no state of its own. `ScannerScreen` first
 * picks a layer by camera permission: a live viewfinder with its overlay, a rationale card, or a
 * card pointing to settings. It then stacks the logged-food banner on top and, when
 * `state.manualBarcode` is set, the manual entry dialog. The overlay changes its bottom area by
 * the current `ScanState`, and the banner changes its colours, icon and text by `LogOutcome`. The
 * top-level composable lambdas hold small pieces of icon and button content.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.foods.camera.BarcodeViewfinder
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

/**
 * ARGB colour with alpha 0xB3 (179 of 255, about 70% opaque), so the camera feed stays faintly
 * visible under the dimmed areas.
 */
private val Scrim = Color(0xB3000000)

/**
 * Barcode scanner overlay: viewfinder + torch + hint + resolution result, and the fallbacks when
 * the camera can't run (rationale / permanent refusal) or manual entry. State-driven and
 * VM-free; the live viewfinder can be injected through [viewfinder], otherwise the camera-backed
 * [BarcodeViewfinder] is used.
 */
@Composable
fun ScannerScreen(
    state: FoodsUiState,
    actions: FoodsActions,
    modifier: Modifier = Modifier,
    viewfinder: (@Composable (Modifier) -> Unit)? = null,
) {
    // Later children of a `Box` draw above earlier ones, so the banner placed after the permission
    // branch sits over the viewfinder or the permission card.
    Box(modifier.fillMaxSize()) {
        // `UNKNOWN` falls into the rationale branch together with `DENIED`, so the explanation
        // card shows before any camera or system dialog.
        when (state.cameraPermission) {
            CameraPermission.GRANTED -> {
                // An injected viewfinder gets only a modifier; `scanningActive` and `torchOn` are
                // not passed to it, so it must handle detection and torch itself.
                if (viewfinder != null) {
                    viewfinder(Modifier.fillMaxSize())
                } else {
                    // `enabled` follows `state.scanningActive`, and `torchOn` follows the state,
                    // so the torch changes only when `onToggleTorch` leads to a new state.
                    // Detected codes go straight to `onBarcodeDetected`.
                    BarcodeViewfinder(
                        onBarcode = actions.onBarcodeDetected,
                        modifier = Modifier.fillMaxSize(),
                        enabled = state.scanningActive,
                        torchOn = state.torchOn,
                    )
                }
                // Drawn after the viewfinder so its scrims cover the camera image everywhere
                // except the clear scanning window in the middle band.
                ScannerOverlay(state, actions)
            }
            // Both values lead to a card whose primary button asks for the permission, and whose
            // secondary button opens manual entry instead.
            CameraPermission.UNKNOWN, CameraPermission.DENIED ->
                CameraRationale(actions)
            // Once the system will no longer show its dialog, the primary action opens the app
            // settings instead of asking again.
            CameraPermission.DENIED_PERMANENTLY -> CameraRefused(actions)
        }
        // Logged confirmation banner (present in both camera and fallback flows).
        state.lastLogged?.let { confirmation ->
            LoggedBanner(
                confirmation,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(LifeTrackSpacing.gutter)
                    .navigationBarsPadding(),
            )
        }
    }
    // Manual barcode entry dialog.
    state.manualBarcode?.let { ManualBarcodeDialog(it, actions) }
}

/**
 * Lays out three vertical parts: a top scrim and a bottom scrim, each with weight 1, around a
 * fixed 170dp band. The two weights share the rest of the height equally, so the band stays
 * centred. For example, on an 800dp-tall screen each scrim gets (800 − 170) / 2 = 315dp.
 */
@Composable
private fun ScannerOverlay(state: FoodsUiState, actions: FoodsActions) {
    Column(Modifier.fillMaxSize()) {
        // Top scrim: back button + torch.
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Scrim),
        ) {
            // `statusBarsPadding` keeps the back and torch buttons below the status bar, because
            // the scrim itself reaches the top edge.
            TopControls(
                onClose = actions.onCloseScanner,
                torchOn = state.torchOn,
                onToggleTorch = actions.onToggleTorch,
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = LifeTrackSpacing.small),
            )
        }

        // Viewfinder band.
        Row(
            Modifier
                .fillMaxWidth()
                .height(170.dp),
        ) {
            // The side scrims (weight 1 each) and the window (weight 8) split the width 1:8:1. On
            // a 400dp-wide screen that gives 40dp, 320dp and 40dp.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(Scrim),
            )
            // The window has a border but no background, so the camera shows through undimmed and
            // marks where the barcode should be placed.
            Box(
                Modifier
                    .weight(8f)
                    .fillMaxHeight()
                    .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp)),
            )
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(Scrim),
            )
        }

        // Bottom scrim: hint + resolution result + actions.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Scrim)
                .padding(horizontal = LifeTrackSpacing.extraLarge)
                .padding(top = LifeTrackSpacing.extraLarge)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // `scan` is bound once so that smart casting to `ScanState.Failed` lets `ScanFailure`
            // receive the typed value with its message and barcode.
            when (val scan = state.scan) {
                is ScanState.Scanning -> {
                    // While scanning, a main hint and a smaller note are shown, both in white over
                    // the dark scrim.
                    Text(
                        stringResource(R.string.food_scan_hint),
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        stringResource(R.string.foods_scan_continuous),
                        color = Color.White,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
                is ScanState.Resolving -> {
                    // While a detected code is being looked up, a small 20dp spinner with a 2dp
                    // stroke sits beside the resolving label.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
                    ) {
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(20.dp),
                        )
                        Text(
                            stringResource(R.string.food_scan_resolving),
                            color = Color.White,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                }
                is ScanState.Failed -> ScanFailure(scan, actions)
            }
            // Placed after the `when`, so manual entry and search stay available in every scan
            // state, including during resolution and after a failure.
            BottomControls(actions)
        }
    }
}

/**
 * `SpaceBetween` pushes the close button to the start and the torch toggle to the end. The torch
 * icon only shows the `torchOn` value it is given.
 */
@Composable
private fun TopControls(
    onClose: () -> Unit,
    torchOn: Boolean,
    onToggleTorch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Closing goes through `onClose`, which the overlay wires to `actions.onCloseScanner`.
        IconButton(onClick = onClose) {
            Icon(
                painterResource(R.drawable.ic_arrow_back),
                contentDescription = stringResource(R.string.foods_scan_close),
                tint = Color.White,
            )
        }
        IconButton(onClick = onToggleTorch) {
            Icon(
                painterResource(if (torchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off),
                contentDescription = stringResource(R.string.food_scan_torch),
                tint = Color.White,
            )
        }
    }
}

/**
 * Two white text buttons spread evenly in one row, leading to manual barcode entry and to text
 * search.
 */
@Composable
private fun BottomControls(
    actions: FoodsActions,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = actions.onOpenManualBarcode) {
            Text(stringResource(R.string.food_scan_manual), color = Color.White)
        }
        TextButton(onClick = actions.onOpenSearch) {
            Text(stringResource(R.string.foods_scan_search), color = Color.White)
        }
    }
}

/**
 * Shows why a scanned code could not be used, and offers a retry that calls `onRetryScan`.
 */
@Composable
private fun ScanFailure(failed: ScanState.Failed, actions: FoodsActions) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        Text(
            stringResource(R.string.food_scan_failed_title),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
        )
        // `failed.message` is shown as it is, without a string resource, so its wording comes from
        // whatever built the `Failed` state.
        Text(
            failed.message,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The failing barcode is passed as a format argument into the localised
        // `food_scan_barcode` string.
        Text(
            stringResource(R.string.food_scan_barcode, failed.barcode),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
        TextButton(onClick = actions.onRetryScan) {
            Text(stringResource(R.string.food_retry), color = Color.White)
        }
    }
}

/** Camera permission not yet granted: explain, then request (system dialog) or go manual. */
@Composable
private fun CameraRationale(actions: FoodsActions) {
    // The secondary action opens the manual barcode dialog, so a code can still be entered without
    // camera access.
    PermissionCard(
        title = R.string.food_camera_title,
        body = R.string.food_camera_rationale,
        primaryLabel = R.string.food_camera_allow,
        onPrimary = actions.onRequestCameraPermission,
        secondaryLabel = R.string.food_scan_manual,
        onSecondary = actions.onOpenManualBarcode,
    )
}

/** Permanently refused: the system dialog won't show again → deep-link to app settings. */
@Composable
private fun CameraRefused(actions: FoodsActions) {
    // `onOpenAppSettings` is the only way forward here besides manual entry, since asking again
    // would not show the system prompt.
    PermissionCard(
        title = R.string.food_camera_refused_title,
        body = R.string.food_camera_refused,
        primaryLabel = R.string.food_camera_settings,
        onPrimary = actions.onOpenAppSettings,
        secondaryLabel = R.string.food_scan_manual,
        onSecondary = actions.onOpenManualBarcode,
    )
}

/**
 * Takes string resource IDs rather than text and resolves them itself. It fills the whole screen
 * with the background colour, so nothing drawn behind it stays visible.
 */
@Composable
fun PermissionCard(
    @StringRes title: Int,
    @StringRes body: Int,
    @StringRes primaryLabel: Int,
    onPrimary: () -> Unit,
    @StringRes secondaryLabel: Int,
    onSecondary: () -> Unit,
) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // `spacedBy` with `CenterVertically` keeps even gaps between the items and centres the
        // whole group in the free height.
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painterResource(R.drawable.ic_camera),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Text(
                stringResource(title),
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
            Text(
                stringResource(body),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // The primary action is a filled 52dp button, while the secondary one is a plain text
            // button.
            Button(onClick = onPrimary, modifier = Modifier.height(52.dp)) {
                Text(stringResource(primaryLabel))
            }
            TextButton(onClick = onSecondary) { Text(stringResource(secondaryLabel)) }
        }
    }
}

/**
 * A controlled dialog: the field shows only `barcode.text`, and each keystroke goes to
 * `onManualBarcodeChange`, so typed text appears only once the state is updated. Tapping outside
 * and tapping Cancel both call `onDismissManualBarcode`.
 */
@Composable
private fun ManualBarcodeDialog(barcode: ManualBarcode, actions: FoodsActions) {
    // Submit is enabled only while `barcode.isSubmittable` holds, and it calls
    // `onManualBarcodeSubmit` without passing the text, so the handler reads the code from state.
    AlertDialog(
        onDismissRequest = actions.onDismissManualBarcode,
        title = { Text(stringResource(R.string.food_manual_title)) },
        text = {
            OutlinedTextField(
                value = barcode.text,
                onValueChange = actions.onManualBarcodeChange,
                label = { Text(stringResource(R.string.food_manual_label)) },
                singleLine = true,
                isError = barcode.hasBadCheckDigit,
                supportingText = {
                    Text(
                        if (barcode.hasBadCheckDigit) {
                            // When `hasBadCheckDigit` is set, this error text replaces the normal
                            // support text, and `isError` turns the field red as well.
                            stringResource(R.string.food_manual_bad_check)
                        } else {
                            stringResource(R.string.food_manual_support)
                        },
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Search,
                ),
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            Button(onClick = actions.onManualBarcodeSubmit, enabled = barcode.isSubmittable) {
                Text(stringResource(R.string.food_manual_submit))
            }
        },
        dismissButton = {
            TextButton(onClick = actions.onDismissManualBarcode) {
                Text(stringResource(R.string.food_cancel))
            }
        },
    )
}

/**
 * Outcome-aware "added" confirmation banner: sent → secondary tonal with a check glyph,
 * queued offline → tertiary tonal with a cloud-off glyph, pending → tertiary tonal with a sync glyph.
 */
@Composable
fun LoggedBanner(confirmation: LoggedConfirmation, modifier: Modifier = Modifier) {
    // Both flags are worked out once and used twice: for the container colour and for whether a
    // third line of detail appears.
    val offline = confirmation.outcome == LogOutcome.OFFLINE
    val pending = confirmation.outcome == LogOutcome.PENDING
    // Offline+pending swap to the tertiary tonal pair in both; secondary otherwise.
    val useTertiary = offline || pending
    // `SENT` uses the secondary container, while `OFFLINE` and `PENDING` both use the tertiary
    // container.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = if (useTertiary) {
            MaterialTheme.colorScheme.tertiaryContainer
        } else {
            MaterialTheme.colorScheme.secondaryContainer
        },
        tonalElevation = 4.dp,
    ) {
        Row(
            modifier = Modifier.padding(LifeTrackSpacing.large),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This `when` is an expression with no `else`, so every `LogOutcome` value needs its
            // own icon branch here.
            Icon(
                painter = painterResource(
                    when (confirmation.outcome) {
                        LogOutcome.SENT -> R.drawable.ic_check
                        LogOutcome.OFFLINE -> R.drawable.ic_cloud_off
                        LogOutcome.PENDING -> R.drawable.ic_sync
                    },
                ),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(LifeTrackSpacing.medium))
            Column(Modifier.weight(1f)) {
                // The title string for each outcome takes the food's name as its format argument.
                Text(
                    text = stringResource(
                        when (confirmation.outcome) {
                            LogOutcome.SENT -> R.string.food_added
                            LogOutcome.OFFLINE -> R.string.food_added_offline
                            LogOutcome.PENDING -> R.string.foods_added_pending
                        },
                        confirmation.name,
                    ),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                // The detail line combines the amount formatted by `amountWithUnit` from quantity
                // and unit with the kcal value, using one format string for every outcome.
                Text(
                    text = stringResource(
                        R.string.food_added_detail,
                        amountWithUnit(confirmation.quantity, confirmation.unit),
                        confirmation.kcal,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Only offline and pending outcomes get an extra explanatory line; `SENT` shows
                // just the title and the detail.
                if (offline || pending) {
                    Text(
                        text = stringResource(
                            if (offline) {
                                R.string.food_added_offline_detail
                            } else {
                                R.string.foods_added_pending_detail
                            },
                        ),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
