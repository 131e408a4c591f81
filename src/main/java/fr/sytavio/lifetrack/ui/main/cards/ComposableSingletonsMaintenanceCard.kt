/*
 * Stores MaintenanceCard's button labels and the clear-queue confirmation texts as composable
 * lambdas, each built once when the object initializes, so recompositions reuse the same
 * instances. The text is resolved through stringResource at composition time, so the shared
 * lambdas still follow the current locale.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/**
 * Lambda-memoization host for [MaintenanceCard].
 */
internal object ComposableSingletonsMaintenanceCardKt {

    internal val openLogLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maintenance_open_log))
    }

    internal val privacyLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maintenance_privacy))
    }

    internal val clearQueueLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maintenance_clear_queue))
    }

    internal val clearConfirmTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.maintenance_clear_confirm_title))
    }

    internal val clearConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.maintenance_clear_confirm_action))
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

}
