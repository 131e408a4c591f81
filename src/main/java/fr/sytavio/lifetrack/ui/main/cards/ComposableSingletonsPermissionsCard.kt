/*
 * Keeps PermissionsCard's two button labels as composable lambdas that are created once with the
 * object, so each recomposition passes the same instance.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/**
 * Lambda-memoization host for [PermissionsCard].
 */
internal object ComposableSingletonsPermissionsCardKt {

    internal val openHealthConnectLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permissions_open_health_connect))
    }

    /**
     * Like the label above, this has a RowScope receiver, so it drops into a Row-scoped content
     * slot.
     */
    internal val whyLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permissions_why))
    }

}
