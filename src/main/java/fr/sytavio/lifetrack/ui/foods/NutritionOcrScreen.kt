/*
 * Builds the full-screen nutrition label scan. The camera permission state picks what fills the
 * screen: either the viewfinder with a darkened overlay around a framing strip, or a card that
 * asks for the permission or points to the app settings. The capture state drives the overlay's
 * bottom controls and opens a dialog over everything: a list of columns to pick from, or a failure
 * notice. Every user choice goes through a FoodsActions callback, and no state is kept here.
 * Permission, capture state and torch state all come in as parameters and are redrawn when they
 * change.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.foods.camera.LabelViewfinder
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

// Translucent black laid around the framing strip.
private val Scrim = Color(0xB3000000)

/**
 * The full-screen nutrition label scan. [permission] chooses the body (the camera permission
 * ask, or the viewfinder with its capture overlay); [capture] drives the overlay and opens the
 * column-choice or failure dialog over the screen.
 */
@Composable
fun NutritionOcrScreen(
    capture: LabelCapture,
    permission: CameraPermission,
    actions: FoodsActions,
    modifier: Modifier = Modifier,
    torchOn: Boolean = false,
    /**
     * The viewfinder slot — `null` builds the text-recognition [LabelViewfinder]; a caller may
     * pass its own composable to fill the same space instead.
     */
    viewfinder: (@Composable (Modifier) -> Unit)? = null,
) {
    // The Box stacks its children in order, so anything placed after the viewfinder is drawn on
    // top of the camera image.
    Box(modifier = modifier.fillMaxSize()) {
        when (permission) {
            CameraPermission.GRANTED -> {
                if (viewfinder != null) {
                    // A caller's own viewfinder gets the same full-size modifier and still sits
                    // under the capture overlay.
                    viewfinder(Modifier.fillMaxSize())
                } else {
                    // reading is true only in the Reading state. Recognised text and capture
                    // errors both go straight to the actions callbacks rather than being handled
                    // here.
                    LabelViewfinder(
                        reading = capture is LabelCapture.Reading,
                        onTextRecognised = actions.onLabelTextRecognised,
                        onCaptureFailed = actions.onLabelCaptureFailed,
                        modifier = Modifier.fillMaxSize(),
                        torchOn = torchOn,
                    )
                }
                // The overlay comes after the viewfinder, so it is drawn above it. Only the scrim
                // strips darken the image, and the camera shows through the bordered frame.
                CaptureOverlay(capture, actions, torchOn)
            }

            // UNKNOWN and DENIED share one card whose main button asks for the permission again.
            // The secondary button closes the scan so the values can be typed in by hand.
            CameraPermission.UNKNOWN,
            CameraPermission.DENIED ->
                PermissionCard(
                    title = R.string.foods_label_camera_title,
                    body = R.string.foods_label_camera_rationale,
                    primaryLabel = R.string.food_camera_allow,
                    onPrimary = actions.onRequestCameraPermission,
                    secondaryLabel = R.string.foods_label_manual,
                    onSecondary = actions.onCloseLabelCapture,
                )

            // Once the permission is permanently refused, asking again is no longer offered, so
            // the main button opens the app settings instead.
            CameraPermission.DENIED_PERMANENTLY ->
                PermissionCard(
                    title = R.string.food_camera_refused_title,
                    body = R.string.foods_label_camera_refused,
                    primaryLabel = R.string.food_camera_settings,
                    onPrimary = actions.onOpenAppSettings,
                    secondaryLabel = R.string.foods_label_manual,
                    onSecondary = actions.onCloseLabelCapture,
                )
        }
    }

    // `ChooseColumn` opens the column-choice dialog; `Failed` opens the failure dialog.
    if (capture is LabelCapture.ChooseColumn) {
        // The dialogs are declared outside the Box. AlertDialog opens its own window, so this
        // placement has no effect on the layout.
        ColumnDialog(capture, actions)
    } else if (capture is LabelCapture.Failed) {
        FailureDialog(capture, actions)
    }
}

/**
 * Lays three bands over the camera image. The top and bottom strips both have weight 1f, so they
 * split the height left after the fixed 260dp middle band. On an 800dp-tall screen each strip gets
 * (800 - 260) / 2 = 270dp. The framing strip therefore stays vertically centred whatever the
 * screen height.
 */
@Composable
private fun CaptureOverlay(
    capture: LabelCapture,
    actions: FoodsActions,
    torchOn: Boolean,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Top strip: close + torch over the scrim, with the framing hint at its bottom.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Scrim),
        ) {
            // statusBarsPadding keeps the close and torch buttons below the system status bar,
            // because the overlay fills the whole screen.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(horizontal = LifeTrackSpacing.small),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = actions.onCloseLabelCapture) {
                    Icon(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = stringResource(R.string.foods_label_close),
                        tint = Color.White,
                    )
                }
                // The torch state is held by the caller. This button only asks for a toggle, and
                // the icon follows whatever torchOn comes back.
                IconButton(onClick = actions.onToggleTorch) {
                    Icon(
                        painter = painterResource(if (torchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off),
                        contentDescription = stringResource(R.string.food_scan_torch),
                        tint = Color.White,
                    )
                }
            }

            // The hint is aligned to the bottom of the top strip, so it sits just above the
            // framing strip.
            Text(
                text = stringResource(R.string.foods_label_hint),
                modifier = Modifier.align(Alignment.BottomCenter).padding(LifeTrackSpacing.large),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // The middle band: the framing strip between two scrim edges.
        Row(
            modifier = Modifier.fillMaxWidth().height(260.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The row's width is shared by weights 1, 14 and 1, so the frame takes 14/16 of it. On
            // a 400dp-wide screen that gives 25dp of scrim on each side and a 350dp frame.
            Box(modifier = Modifier.weight(1f).fillMaxHeight().background(Scrim))
            // This box has no background, so the live camera image shows through inside the
            // rounded border.
            Box(
                modifier =
                    Modifier
                        .weight(14f)
                        .fillMaxHeight()
                        .border(
                            width = 2.dp,
                            color = MaterialTheme.colorScheme.primary,
                            shape = RoundedCornerShape(16.dp),
                        ),
            )
            Box(modifier = Modifier.weight(1f).fillMaxHeight().background(Scrim))
        }

        // The bottom strip: the capture button — or, mid-read, a busy line.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Scrim)
                    .padding(horizontal = LifeTrackSpacing.extraLarge)
                    .padding(top = LifeTrackSpacing.large)
                    .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // While a read is in progress, the busy line replaces the capture button, so no second
            // capture can be started until the state changes.
            if (capture is LabelCapture.Reading) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                    Text(
                        text = stringResource(R.string.foods_label_reading),
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            } else {
                // The button only asks for a capture. The Reading state, and what follows it, come
                // back from the caller through capture.
                Button(
                    onClick = actions.onCaptureLabel,
                    modifier = Modifier.height(56.dp),
                ) {
                    // The icon has no content description because the text next to it already
                    // names the button.
                    Icon(
                        painter = painterResource(R.drawable.ic_camera),
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(LifeTrackSpacing.medium))
                    Text(stringResource(R.string.foods_label_capture))
                }
            }

            // The privacy note under the controls.
            Text(
                text = stringResource(R.string.foods_label_privacy),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Asks which column of the label to use. Each button is [FoodsActions.onPickLabelColumn] with
 * that choice's [LabelColumn.index].
 */
@Composable
private fun ColumnDialog(
    column: LabelCapture.ChooseColumn,
    actions: FoodsActions,
) {
    // Each entry in choices becomes one button below. An empty list leaves only the body text and
    // the cancel button.
    val choices = column.reading.choices
    // confirmButton is empty because picking a column is the confirmation. Dismissing the dialog
    // or pressing cancel closes the whole label capture, not just the dialog.
    AlertDialog(
        onDismissRequest = actions.onCloseLabelCapture,
        // The column buttons in the body act as the confirmation.
        confirmButton = {},
        dismissButton = {
            TextButton(
                onClick = actions.onCloseLabelCapture,
            ) { Text(stringResource(R.string.food_cancel)) }
        },
        title = {
            Text(
                text = stringResource(R.string.foods_label_column_title),
                style = MaterialTheme.typography.titleMedium,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.foods_label_column_body),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Two numbers are in play here. index is the button's position in the list and
                // only feeds the label text. labelColumn.index is the value sent to
                // onPickLabelColumn.
                choices.forEachIndexed { index, labelColumn ->
                    val onClick =
                        remember(actions, labelColumn) {
                            { actions.onPickLabelColumn(labelColumn.index) }
                        }
                    OutlinedButton(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The display text is built from the list position, so it can differ from
                        // the column index that is sent when the button is picked.
                        Text(text = labelColumn.frenchChoiceLabel(index))
                    }
                }
            }
        },
    )
}

/**
 * The failure dialog. Two reasons land here, two bodies: "nothing recognised" and
 * "could not open the camera".
 */
@Composable
private fun FailureDialog(
    failed: LabelCapture.Failed,
    actions: FoodsActions,
) {
    // Retry calls onOpenLabelCapture to start the capture again, and cancel leaves through
    // onCloseLabelCapture, the same as dismissing the dialog.
    AlertDialog(
        onDismissRequest = actions.onCloseLabelCapture,
        confirmButton = {
            Button(onClick = actions.onOpenLabelCapture) {
                Text(stringResource(R.string.foods_label_retry))
            }
        },
        dismissButton = {
            TextButton(onClick = actions.onCloseLabelCapture) {
                Text(stringResource(android.R.string.cancel))
            }
        },
        title = { Text(stringResource(R.string.foods_label_failed_title)) },
        text = {
            val messageRes =
                when (failed.reason) {
                    LabelFailure.NOTHING_RECOGNISED -> R.string.foods_label_failed_nothing
                    LabelFailure.CAMERA -> R.string.foods_label_failed_camera
                }
            Text(stringResource(messageRes))
        },
    )
}
