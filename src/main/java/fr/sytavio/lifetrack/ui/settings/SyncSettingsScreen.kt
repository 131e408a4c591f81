/*
 * Shows the sync settings page and displays the state's pending transient message as a snackbar.
 * The message text is resolved during composition, then shown from an effect. Once the snackbar is
 * dismissed, the message id is reported back through actions. Both cards get the same state and
 * actions.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.main.cards.MaintenanceCard
import fr.sytavio.lifetrack.ui.main.cards.StatusCard
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** The sync settings page: the sync status block and the maintenance rows in one scrolling column.
 *  Transient messages surface in a [SnackbarHost] at the bottom of the page and are reported back
 *  as shown once the snackbar is dismissed. */
@Composable
fun SyncSettingsScreen(
    state: MainUiState,
    actions: MainActions,
    modifier: Modifier = Modifier,
) {
    // remember keeps one host across recompositions, so a snackbar in progress is not dropped when
    // the state changes.
    val snackbarHostState = remember { SnackbarHostState() }
    val message = state.transientMessage
    if (message != null) {
        // stringResource works only during composition, so the text is resolved here rather than
        // inside the effect.
        val text = if (message.formatArg != null) {
            stringResource(message.textRes, message.formatArg)
        } else {
            stringResource(message.textRes)
        }
        // Keyed on the id, so recompositions with the same message do not show it twice. A new id
        // cancels the running effect, and the old id is then never reported as shown.
        LaunchedEffect(message.id) {
            snackbarHostState.showSnackbar(text)
            actions.onMessageShown(message.id)
        }
    }

    // The Box lets the snackbar sit over the bottom of the scrolling column.
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.huge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        ) {
            StatusCard(state, actions)
            MaintenanceCard(state, actions)
        }
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}
