/*
 * Renders the Health Connect permissions card in Compose from a MainUiState snapshot and sends
 * every button press to a MainActions callback. PermissionsCard picks the card's accent colour
 * from the permission status, then branches on Health Connect availability. The three unavailable
 * states go to UnavailableBlock, and AVAILABLE goes to AvailableBlock. AvailableBlock stacks a
 * status line, a status-specific explanation, two capability rows, an optional history warning and
 * the action buttons. None of these composables holds state, so each recomposition redraws
 * everything from the current state and its form.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.main.PermissionStatus
import fr.sytavio.lifetrack.ui.text.explanationRes
import fr.sytavio.lifetrack.ui.text.labelRes
import fr.sytavio.lifetrack.ui.theme.LocalSemanticColors

/** The Health Connect permissions card: the request state, and the possible gaps — foreground permission, background read, and history. */
@Composable
fun PermissionsCard(state: MainUiState, actions: MainActions, modifier: Modifier = Modifier) {
    val colors = LocalSemanticColors.current
    val permissionStatus = state.permissionStatus
    // The colour follows permissionStatus even when Health Connect itself is missing. GRANTED is
    // positive, UNAVAILABLE or REFUSED is the theme error colour, and every other status, such as
    // PARTIAL or NOT_REQUESTED, falls to warning.
    val accent = when (permissionStatus) {
        PermissionStatus.GRANTED -> colors.positive
        PermissionStatus.UNAVAILABLE, PermissionStatus.REFUSED -> MaterialTheme.colorScheme.error
        else -> colors.warning
    }
    SectionCard(R.string.permissions_title, modifier, R.drawable.ic_lock, accent) {
        // Only NOT_INSTALLED and UPDATE_REQUIRED pass installable = true. NOT_SUPPORTED shows the
        // explanation with no button, since nothing on the device can fix it.
        when (state.healthConnect) {
            HealthConnectAvailability.NOT_SUPPORTED -> UnavailableBlock(state, actions, installable = false)
            HealthConnectAvailability.NOT_INSTALLED ->
                UnavailableBlock(state, actions, installable = true)
            HealthConnectAvailability.UPDATE_REQUIRED ->
                UnavailableBlock(state, actions, installable = true)
            HealthConnectAvailability.AVAILABLE -> AvailableBlock(state, actions, permissionStatus)
        }
    }
}

/** Health Connect itself is the blocker — say so, and offer to install or update it when possible. */
@Composable
private fun UnavailableBlock(state: MainUiState, actions: MainActions, installable: Boolean) {
    // The label and explanation come from the availability value through its labelRes and
    // explanationRes extensions. The line is always drawn as not granted, because no permission
    // can be held without Health Connect.
    StatusLine(granted = false, text = stringResource(state.healthConnect.labelRes()))
    Explanation(stringResource(state.healthConnect.explanationRes()))
    if (installable) {
        Button(onClick = actions.onInstallHealthConnect) {
            // Both labels trigger the same onInstallHealthConnect callback. Only UPDATE_REQUIRED
            // gets the update wording; NOT_INSTALLED gets the install wording.
            Text(
                stringResource(
                    if (state.healthConnect == HealthConnectAvailability.UPDATE_REQUIRED) {
                        R.string.permissions_update_health_connect
                    } else {
                        R.string.permissions_install_health_connect
                    },
                ),
            )
        }
    }
}

/** Health Connect is there: report the state and the next action for it. */
@Composable
private fun AvailableBlock(state: MainUiState, actions: MainActions, status: PermissionStatus) {
    val colors = LocalSemanticColors.current
    StatusLine(
        granted = status == PermissionStatus.GRANTED,
        text = when (status) {
            PermissionStatus.GRANTED -> stringResource(R.string.permissions_state_granted)
            PermissionStatus.REFUSED -> stringResource(R.string.permissions_state_refused)
            PermissionStatus.PARTIAL ->
                stringResource(R.string.permissions_state_partial, state.enabledDataTypeCount, state.dataTypes.size)
            else -> stringResource(R.string.permissions_state_not_requested)
        },
    )

    // GRANTED matches no case here, so it shows no explanation text.
    when (status) {
        // Refused: explain it and point to where the permissions can be changed.
        PermissionStatus.REFUSED -> {
            Explanation(R.string.permissions_refused_body)
            Explanation(R.string.permissions_refused_settings_hint)
        }
        PermissionStatus.PARTIAL -> Explanation(R.string.permissions_partial_body)
        PermissionStatus.NOT_REQUESTED -> Explanation(R.string.permissions_intro)
        else -> Unit
    }

    // Background read and history read are separate capabilities, each shown on its own row.
    CapabilityRow(
        granted = state.backgroundReadGranted,
        title = R.string.permissions_background_title,
        body = if (state.backgroundReadGranted) {
            R.string.permissions_background_granted
        } else {
            R.string.permissions_background_missing
        },
    )
    // The history row follows the same pattern as the background row; only the flag and the
    // strings differ.
    CapabilityRow(
        granted = state.historyReadGranted,
        title = R.string.permissions_history_title,
        body = if (state.historyReadGranted) {
            R.string.permissions_history_granted
        } else {
            R.string.permissions_history_missing
        },
    )

    // Warn when the configured history window is longer than the history permission allows.
    if (!state.historyReadGranted && state.form.historyExceedsPermission(false)) {
        // The warning needs both conditions: the history permission is missing, and the form's
        // historyExceedsPermission(false) returns true. The text formats the form's historyDays
        // into the conflict message.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = colors.warningContainer,
            contentColor = colors.onWarningContainer,
        ) {
            Row(modifier = Modifier.padding(12.dp)) {
                // The icon has a null content description, so accessibility services read only the
                // text beside it.
                Icon(
                    painter = painterResource(R.drawable.ic_warning),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = stringResource(R.string.permissions_history_conflict, state.form.historyDays),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // The Open Health Connect button is drawn for every status, so the user can always reach the
    // system screen. The request button joins it only while the status is not GRANTED.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (status != PermissionStatus.GRANTED) {
            // "Request" before anything was asked, "Request missing" otherwise.
            Button(onClick = actions.onRequestAllPermissions) {
                Text(
                    stringResource(
                        if (status == PermissionStatus.NOT_REQUESTED) {
                            R.string.permissions_request
                        } else {
                            R.string.permissions_request_missing
                        },
                    ),
                )
            }
        }
        // Opening Health Connect is handled entirely by the onOpenHealthConnect callback; this
        // card only forwards the click.
        OutlinedButton(onClick = actions.onOpenHealthConnect) {
            Text(stringResource(R.string.permissions_open_health_connect))
        }
    }
    // The privacy link closes every available-state card and reuses the settings screen's
    // about-privacy string.
    TextButton(onClick = actions.onOpenPrivacy) { Text(stringResource(R.string.settings_about_privacy)) }
}

/** One coloured check/cross with a label. */
@Composable
private fun StatusLine(granted: Boolean, text: String) {
    // A false check is tinted with the theme error colour here, while CapabilityRow uses the
    // softer warning colour for the same cross icon.
    val colors = LocalSemanticColors.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painter = painterResource(if (granted) R.drawable.ic_check else R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (granted) colors.positive else MaterialTheme.colorScheme.error,
        )
        Spacer(Modifier.width(8.dp))
        Text(text = text, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Draws a check or cross beside a title and body given as string resource ids. A missing
 * capability is tinted warning rather than error, so it reads as a gap rather than a failure. The
 * Row aligns its children at the top, so the 2 dp top padding inside the 18 dp icon box moves the
 * icon down slightly next to the title line.
 */
@Composable
private fun CapabilityRow(granted: Boolean, title: Int, body: Int) {
    val colors = LocalSemanticColors.current
    Row(modifier = Modifier.fillMaxWidth()) {
        Icon(
            painter = painterResource(if (granted) R.drawable.ic_check else R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .padding(top = 2.dp),
            tint = if (granted) colors.positive else colors.warning,
        )
        Spacer(Modifier.width(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text = stringResource(title), style = MaterialTheme.typography.titleSmall)
            Text(
                text = stringResource(body),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
