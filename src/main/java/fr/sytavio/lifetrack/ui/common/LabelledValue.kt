/*
 * Lays out one row with a label from a string resource at the start, in the muted variant colour,
 * and a caller-supplied value at the end, both in the medium body style. The value gets all the
 * width the label leaves and aligns its text to the end, so the label keeps its natural width.
 */
package fr.sytavio.lifetrack.ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** A label on the start side and its value on the end side of one row. */
@Composable
fun LabelledValue(
    @StringRes labelRes: Int,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    // Top alignment keeps the label level with the value's first line when a long value wraps.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // weight(1f) lets the value fill the rest of the row, so a short value sits flush at the
        // row's end.
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = valueColor,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}
