/*
 * Draws the app's logo mark, either alone or beside a two-part wordmark, with colors taken from
 * the Material theme unless the caller passes others. Both composables paint the same drawable.
 * The wordmark exposes a single combined label to accessibility services.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R

@Composable
fun LifeTrackLogo(
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    tint: Color = MaterialTheme.colorScheme.primary,
) {
    // The standalone mark carries its own content description, so screen readers announce it as an
    // image.
    Icon(
        modifier = modifier.size(size),
        painter = painterResource(R.drawable.ic_logo_mark),
        contentDescription = stringResource(R.string.logo_content_description),
        tint = tint,
    )
}

@Composable
fun LifeTrackWordmark(
    modifier: Modifier = Modifier,
    markSize: Dp = 30.dp,
    textStyle: TextStyle = MaterialTheme.typography.headlineSmall,
    markTint: Color = MaterialTheme.colorScheme.primary,
    inkColor: Color = MaterialTheme.colorScheme.onSurface,
    accentColor: Color = MaterialTheme.colorScheme.primary,
) {
    val wordmarkLife = stringResource(R.string.wordmark_life)
    val wordmarkTrack = stringResource(R.string.wordmark_track)
    // The two parts are joined with no space, matching the text as drawn, where both runs sit side
    // by side.
    val description = wordmarkLife + wordmarkTrack
    // clearAndSetSemantics replaces the semantics of the child icon and text, so the row is read
    // once as the description rather than as separate nodes.
    Row(
        modifier = modifier.clearAndSetSemantics { contentDescription = description },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The mark has a null description here because the row's semantics already name the logo.
        Icon(
            modifier = Modifier.size(markSize),
            painter = painterResource(R.drawable.ic_logo_mark),
            contentDescription = null,
            tint = markTint,
        )
        Text(
            text = buildAnnotatedString {
                // The first part uses the ink color at SemiBold; textStyle still supplies size and
                // font family.
                withStyle(SpanStyle(color = inkColor, fontWeight = FontWeight.SemiBold)) {
                    append(wordmarkLife)
                }
                // The second part differs only by the accent color and Bold weight, which sets it
                // apart visually.
                withStyle(SpanStyle(color = accentColor, fontWeight = FontWeight.Bold)) {
                    append(wordmarkTrack)
                }
            },
            style = textStyle,
        )
    }
}
