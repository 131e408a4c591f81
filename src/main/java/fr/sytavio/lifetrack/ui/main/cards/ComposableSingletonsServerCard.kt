/*
 * Supplies ServerCard's field labels, hints, action labels and cleartext warning as composable
 * lambdas created once with the object. Lambdas with a RowScope receiver fit Row-scoped content
 * slots, and the plain @Composable () -> Unit ones fit slots without a scope. All text comes from
 * stringResource, which reads resources at composition time, so the shared instances still follow
 * locale changes.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R

/**
 * Lambda-memoization host for [ServerCard].
 */
internal object ComposableSingletonsServerCardKt {

    /**
     * This pairs with keyHint below, and the URL field has a matching label and hint pair further
     * down.
     */
    internal val keyLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.server_key_label))
    }

    internal val keyHint: @Composable () -> Unit = {
        Text(stringResource(R.string.server_key_hint))
    }

    internal val pasteKeyLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.server_key_paste))
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.server_save))
    }

    internal val forgetLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.server_forget))
    }

    internal val useAnotherServerLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_server_use_another))
    }

    internal val urlLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.server_url_label))
    }

    internal val urlHint: @Composable () -> Unit = {
        Text(stringResource(R.string.server_url_hint))
    }

    internal val useDefaultServerLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_server_use_default))
    }

    /**
     * Only this lambda sets its own 12 dp padding on every side and an explicit bodySmall style,
     * instead of taking the caller's current text style.
     */
    internal val cleartextWarning: @Composable () -> Unit = {
        Text(
            stringResource(R.string.server_cleartext_warning), modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }

}
