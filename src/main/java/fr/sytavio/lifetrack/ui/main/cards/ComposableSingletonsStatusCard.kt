/*
 * Keeps StatusCard's full-resync button label as a composable lambda created once with the object
 * and reused on every recomposition.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

/**
 * Lambda-memoization host for [StatusCard].
 */
internal object ComposableSingletonsStatusCardKt {

    internal val fullResyncLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.status_full_resync))
    }

}
