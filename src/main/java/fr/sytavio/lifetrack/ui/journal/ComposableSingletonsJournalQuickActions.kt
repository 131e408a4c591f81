/*
 * Holds the shared content for the journal quick-action button that adds food: an icon followed by
 * a label in one row. It is created once and reused whenever that button composes.
 */
package fr.sytavio.lifetrack.ui.journal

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

object ComposableSingletonsJournalQuickActions {
    /**
     * The 18 dp icon has no content description because the text that follows names the action.
     * The small start padding on the text is what separates it from the icon in the row.
     */
    internal val addFoodButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_add),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Text(
            text = stringResource(R.string.journal_add_food),
            modifier = Modifier.padding(start = LifeTrackSpacing.small)
        )
    }

}
