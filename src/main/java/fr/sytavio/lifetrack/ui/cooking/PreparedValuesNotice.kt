/*
 * Draws a rounded, tinted card disclosing that a logged entry's values are prepared values, and
 * draws nothing for any other entry. The card stacks a badge, an explanation, an optional
 * preparation note under its own heading, and an optional portion note, all evenly spaced.
 */
package fr.sytavio.lifetrack.ui.cooking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The disclosure shown on a logged entry whose values are prepared values. Empty for every other
 * entry, so callers can place it unconditionally.
 *
 * The portion note is shown by default and can be turned off with [showPortionNote].
 */
@Composable
fun PreparedValuesNotice(
    cooking: Cooking?,
    modifier: Modifier = Modifier,
    showPortionNote: Boolean = true,
) {
    // A null cooking and preparedValues false both return before any layout, so nothing is emitted
    // and the caller's modifier goes unused.
    if (cooking == null || !cooking.preparedValues) return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(LifeTrackSpacing.medium),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        Text(
            text = stringResource(R.string.cooking_prepared_badge),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Muted(stringResource(R.string.cooking_prepared_explain))
        // The heading and the note appear only together, and only when preparationNote is
        // non-null; an empty note still shows its heading.
        cooking.preparationNote?.let { note ->
            Text(
                text = stringResource(R.string.cooking_prepared_note_title),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Muted(note)
        }
        // Callers pass false to drop the portion line while keeping the rest of the card.
        if (showPortionNote) {
            Muted(stringResource(R.string.cooking_prepared_portions))
        }
    }
}
