/*
 * Renders the device-keys settings card from a caller-supplied state and reports each click
 * through callbacks in the actions object, so the state holder decides every change. A toggle
 * button opens the card. When open, one status message is shown, then a row per key, the newly
 * created key until it is dismissed, and the create button. Asking to revoke a key only records
 * intent. The confirm dialog then shows whenever a pending revocation is set, and its confirm and
 * cancel callbacks carry no key, so the caller must keep the pending key until one of them runs.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.devicekey.DeviceKey
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Settings card listing the device keys. [state] is provided by the caller and
 * [actions] forwards user input back to it. [deviceName] is handed to
 * [DeviceKeysActions.onCreate] when a new key is requested.
 *
 * The list, loading, error and create parts are only shown while
 * [DeviceKeysUiState.expanded] is set. When [DeviceKeysUiState.loginRequired]
 * is set, a notice is shown and the create button is hidden.
 */
@Composable
fun DeviceKeysCard(
    state: DeviceKeysUiState,
    actions: DeviceKeysActions,
    deviceName: String,
    modifier: Modifier = Modifier,
) {
    // Everything inside this lambda is the card body, and the early return below ends only this
    // lambda.
    SectionCard(R.string.device_keys_title, modifier = modifier) {
        Explanation(R.string.device_keys_intro)

        TextButton(onClick = actions.onToggleExpanded) {
            Text(
                stringResource(
                    if (state.expanded) R.string.device_keys_hide else R.string.device_keys_show,
                ),
            )
            // A small gap separates the show or hide label from the chevron icon.
            Spacer(Modifier.width(LifeTrackSpacing.tight))
            // The chevron has no content description; the text beside it already says whether
            // pressing will show or hide.
            Icon(
                painter =
                    painterResource(
                        if (state.expanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more,
                    ),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        }

        // A labelled return leaves only the card content, so the revoke dialog after the card is
        // still composed while the card is collapsed.
        if (!state.expanded) return@SectionCard

        // Only the first true branch runs, so login beats loading, loading beats error, and error
        // beats empty. With loading true and an error set, only the spinner shows. If no flag is
        // set, no message appears.
        when {
            state.loginRequired -> {
                // Login required: show a notice instead of the loading/error/empty states.
                Explanation(R.string.device_keys_login_required)
            }
            state.loading -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(LifeTrackSpacing.small))
                    Text(
                        stringResource(R.string.device_keys_loading),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            state.error != null -> {
                Text(
                    text = state.error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            state.showsEmpty -> {
                Explanation(R.string.device_keys_empty)
            }
        }

        // Rows are drawn after the status message whatever branch ran, so keys can appear under a
        // spinner or an error. One busy flag disables every row's revoke button. Each lambda
        // captures its own key.
        state.keys.forEach { key ->
            DeviceKeyRow(key = key, busy = state.busy, onRevoke = { actions.onAskRevoke(key) })
        }

        // The created key text stays visible until the dismiss callback clears it in the caller's
        // state.
        state.created?.let { plainKey ->
            Explanation(stringResource(R.string.device_keys_created, plainKey))
            TextButton(onClick = actions.onDismissCreated) { Text(stringResource(R.string.device_keys_created_ack)) }
        }

        // The device name is read when the button is clicked, and the button is disabled while an
        // operation is busy.
        if (!state.loginRequired) {
            Button(
                onClick = { actions.onCreate(deviceName) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) { Row(verticalAlignment = Alignment.CenterVertically) { Text(stringResource(R.string.device_keys_create)) } }
            Explanation(R.string.device_keys_scope_help)
        }
    }

    // Composed outside the card so that it does not depend on the expanded flag. The body shows
    // the key's name and prefix.
    state.pendingRevocation?.let { key ->
        ConfirmDialog(
            title = stringResource(R.string.device_keys_revoke_title),
            body = stringResource(R.string.device_keys_revoke_body, key.name, key.keyPrefix),
            confirmLabel = stringResource(R.string.device_keys_revoke_confirm),
            dismissLabel = stringResource(R.string.device_keys_cancel),
            onConfirm = actions.onConfirmRevoke,
            onDismiss = actions.onCancelRevoke,
        )
    }
}

/**
 * Lays out one key. The text column takes all width left after the revoke button.
 */
@Composable
private fun DeviceKeyRow(
    key: DeviceKey,
    busy: Boolean,
    onRevoke: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            Text(
                text = key.name,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The status line uses the key's own label when present. Otherwise a revoked key gets
            // the generic revoked text, and any other key gets no status line.
            Text(
                text = stringResource(R.string.device_keys_prefix, key.keyPrefix),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            (key.statusLabel ?: stringResource(R.string.device_keys_revoked).takeIf { key.isRevoked })
                ?.let { status ->
                    Text(
                        text = status,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            // The unused note appears only on keys that are still active.
            if (!key.isRevoked && key.isUnused) {
                Text(
                    text = stringResource(R.string.device_keys_unused),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Revoked keys get no revoke button.
        if (!key.isRevoked) {
            TextButton(onClick = onRevoke, enabled = !busy) { Text(stringResource(R.string.device_keys_revoke)) }
        }
    }
}
