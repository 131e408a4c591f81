/*
 * Provides ReliabilityCard's button contents as composable lambdas built once with the object. The
 * settings button gets an icon plus a label, and the review button gets text only.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R

/**
 * Lambda-memoization host for [ReliabilityCard].
 */
internal object ComposableSingletonsReliabilityCardKt {

    /**
     * The enclosing RowScope places the 18 dp Icon, the 8 dp Spacer and the Text in order along
     * the row. The icon has no content description because the text beside it already names the
     * action.
     */
    internal val openSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_settings),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.reliability_open_settings))
    }

    internal val reviewSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.reliability_review_settings))
    }

}
