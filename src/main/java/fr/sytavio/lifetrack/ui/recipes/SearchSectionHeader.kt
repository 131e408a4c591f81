package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** The header of a section inside the foods search list, spaced like the other search sections. */
@Composable
fun SearchSectionHeader(title: String, modifier: Modifier = Modifier) {
    SectionHeader(
        title = title,
        modifier = modifier.padding(vertical = LifeTrackSpacing.medium),
    )
}
