/*
 * Shows one list step as a row: the index followed by a period, in the primary colour, then the
 * step text, both in the medium body style, spaced by the small spacing.
 */
package fr.sytavio.lifetrack.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** One step of a numbered list: "[index]." then the step's [text]. */
@Composable
fun NumberedStep(
    index: Int,
    text: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Text(
            text = "$index.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        // Without a weight, this text is measured after the index, so a long step wraps within the
        // width the index leaves.
        Text(text = text, style = MaterialTheme.typography.bodyMedium)
    }
}
