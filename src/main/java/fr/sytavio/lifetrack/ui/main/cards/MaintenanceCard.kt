/*
 * Shows a maintenance section with buttons that open the log and privacy screens and one that asks
 * to clear the pending sync queue, followed by help text. Clearing takes two steps: the button
 * only sets a local flag that opens a confirmation dialog, and only that dialog's confirm button
 * calls actions.onClearQueue.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.BusyAction
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState

/** Diagnostic and queue controls. */
@Composable
fun MaintenanceCard(
    state: MainUiState,
    actions: MainActions,
    modifier: Modifier = Modifier,
) {
    // Held in composition only, not in MainUiState, so the dialog closes if the card leaves
    // composition.
    var showDialog by remember { mutableStateOf(false) }

    SectionCard(titleRes = R.string.maintenance_title, modifier = modifier) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = actions.onOpenLog) { Text(stringResource(R.string.maintenance_open_log)) }
            TextButton(onClick = actions.onOpenPrivacy) { Text(stringResource(R.string.maintenance_privacy)) }
            // Enabled only when records are pending and no clear is running; pendingRecords of 0,
            // or busy equal to CLEARING_QUEUE, disables it.
            TextButton(
                onClick = { showDialog = true },
                enabled = state.sync.pendingRecords > 0 && state.busy != BusyAction.CLEARING_QUEUE,
            ) {
                Text(stringResource(R.string.maintenance_clear_queue))
            }
        }
        Explanation(R.string.maintenance_help)
    }

    if (showDialog) {
        // The body shows the current pending count. Confirm clears the flag before calling
        // onClearQueue, so the dialog closes right away. Cancel and dismissal only clear the flag.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { Text(stringResource(R.string.maintenance_clear_confirm_title)) },
            text = { Text(stringResource(R.string.maintenance_clear_confirm_body, state.sync.pendingRecords)) },
            confirmButton = {
                TextButton(onClick = {
                    showDialog = false
                    actions.onClearQueue()
                }) { Text(stringResource(R.string.maintenance_clear_confirm_action)) }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
}
