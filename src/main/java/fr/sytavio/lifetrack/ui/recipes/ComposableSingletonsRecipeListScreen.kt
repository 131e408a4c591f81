/*
 * Holds fixed composable lambdas with recipe-list text: a search hint, a new-recipe label, a
 * sharing info card body and two section headers. Each lambda reads its string resource when it
 * composes, so the text follows the current locale. Each lambda is created once, when the object
 * initializes, and the same instance is returned on every access.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

internal final object ComposableSingletonsRecipeListScreen {
    internal val searchHint: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.recipes_search_hint))
    }

    /**
     * The RowScope receiver means this can only be called inside a row-scoped content slot.
     */
    internal val newRecipeLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.recipes_new))
    }

    /**
     * The inner Column adds card padding and tight spacing between the title and the body.
     */
    internal val sharingCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier
                .padding(all = LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(space = LifeTrackSpacing.tight)
        ) {
            Text(text = stringResource(id = R.string.recipes_sharing_title), style = MaterialTheme.typography.titleSmall)
            // The body uses onSurfaceVariant and bodySmall, so it reads as secondary to the title.
            Text(
                text = stringResource(id = R.string.recipes_sharing_card_body),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }

    /**
     * The LazyItemScope receiver means this can only be called as lazy-list item content.
     */
    internal val mineHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(id = R.string.recipes_section_mine))
    }

    internal val receivedHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(id = R.string.recipes_section_received))
    }
}
