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
     * Lambdas without a receiver fill plain content slots. The RowScope ones below can only be
     * used where a row receiver is supplied.
     */
    internal val `lambda$-1248910559`: @Composable () -> Unit = {
        Text(stringResource(R.string.server_key_label))
    }

    internal val `lambda$36151970`: @Composable () -> Unit = {
        Text(stringResource(R.string.server_key_hint))
    }

    internal val `lambda$2146718565`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.server_key_paste))
    }

    internal val `lambda$1563368848`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.server_save))
    }

    internal val `lambda$1138585356`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.server_forget))
    }

    internal val `lambda$-1327299021`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_server_use_another))
    }

    internal val `lambda$1398005937`: @Composable () -> Unit = {
        Text(stringResource(R.string.server_url_label))
    }

    internal val `lambda$-536200462`: @Composable () -> Unit = {
        Text(stringResource(R.string.server_url_hint))
    }

    internal val `lambda$-803775780`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_server_use_default))
    }

    /**
     * Padding and bodySmall are set inside the lambda, so the warning keeps its 12 dp inset and
     * smaller type in whatever slot renders it.
     */
    internal val `lambda$482679373`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.server_cleartext_warning), modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }

}
