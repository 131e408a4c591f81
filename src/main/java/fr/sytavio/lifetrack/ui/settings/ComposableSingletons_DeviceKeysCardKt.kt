/*
 * Holds the device keys card's button contents as static fields of an object, so each lambda is
 * created once and reused wherever the card passes it. Each is a RowScope lambda, so it fits any
 * Row-based content slot, such as a button's.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

// Button contents used by the device keys card.
object ComposableSingletons_DeviceKeysCardKt {
    /**
     * The label is read from string resources, so it follows the app's locale.
     */
    @kotlin.jvm.JvmField
    val revokeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.device_keys_revoke))
    }

    /**
     * The icon has no content description because the text beside it already names the action. The
     * start padding keeps the text off the 18 dp icon.
     */
    @kotlin.jvm.JvmField
    val createButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_add),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Text(
            stringResource(R.string.device_keys_create),
            Modifier.padding(start = LifeTrackSpacing.small)
        )
    }

    /**
     * This lambda takes no state, so it renders the same text each time it is used.
     */
    @kotlin.jvm.JvmField
    val createdAckLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.device_keys_created_ack))
    }
}
