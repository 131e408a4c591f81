package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The LazyItemScope receiver lets this lambda be passed straight to a lazy list item. The string
 * is resolved at composition, so it follows the current locale.
 */
internal val RECIPE_QUICK_ACCESS_SECTION_HEADER: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text     = androidx.compose.ui.res.stringResource(R.string.recipes_search_section),
        modifier = Modifier.padding(
            horizontal = LifeTrackSpacing.gutter,
            vertical   = LifeTrackSpacing.medium,
        ),
    )
}

/**
 * The RowScope receiver matches a button's content slot, so this can be passed directly as button
 * content.
 */
internal val SEARCH_ALL_BUTTON_CONTENT: @Composable RowScope.() -> Unit = {
    Text(androidx.compose.ui.res.stringResource(R.string.recipes_search_all))
}
