/*
 * Keeps DataTypesCard's one button label as a composable lambda that is built once with the
 * object, so every recomposition reuses the same instance.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/**
 * Lambda-memoization host for [DataTypesCard].
 */
internal object ComposableSingletonsDataTypesCardKt {

    /**
     * The RowScope receiver lets this fill a Row-scoped content slot. It shows the same string
     * resource as the Permissions card's label of the same name.
     */
    internal val openHealthConnectLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.permissions_open_health_connect))
    }

}
