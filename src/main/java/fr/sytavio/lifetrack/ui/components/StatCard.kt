package fr.sytavio.lifetrack.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors

/**
 * The dashboard metric widget: an optional icon and a label on one line, the value set in
 * [LifeTrackFigures.large], an optional [DeltaLine], then any [content]. The body uses only the
 * enclosing [ColumnScope] (no `weight()` or matching), so any body column participates unchanged.
 *
 * A non-null [onClick] makes the card tappable; null renders a static Card. [delta] is rendered as
 * an arrow glyph plus colored text, so color never carries meaning alone.
 */
@Composable
fun StatCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    unit: String? = null,
    icon: Int? = null,
    accent: Color = MaterialTheme.colorScheme.primary,
    delta: StatDelta? = null,
    onClick: (() -> Unit)? = null,
    content: @Composable (ColumnScope.() -> Unit)? = null,
) {
    val cardColors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        contentColor = MaterialTheme.colorScheme.onSurface,
    )
    val cardShape = MaterialTheme.shapes.large
    // Only the onClick overload of Card is clickable. Both branches share the same shape, colors
    // and full width, so tappable and static cards look the same.
    if (onClick != null) {
        Card(
            onClick = onClick,
            modifier = modifier.fillMaxWidth(),
            shape = cardShape,
            colors = cardColors,
        ) {
            StatCardBody(label, value, unit, icon, accent, delta, content)
        }
    } else {
        Card(modifier = modifier.fillMaxWidth(), shape = cardShape, colors = cardColors) {
            StatCardBody(label, value, unit, icon, accent, delta, content)
        }
    }
}

@Composable
private fun StatCardBody(
    label: String,
    value: String,
    unit: String?,
    icon: Int?,
    accent: Color,
    delta: StatDelta?,
    content: @Composable (ColumnScope.() -> Unit)?,
) {
    Column(
        modifier = Modifier.padding(LifeTrackSpacing.insideCard),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = accent,
                )
            }
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }
        // Bottom alignment sets the smaller unit text on the value's lower edge. Its 2.dp bottom
        // padding lifts it slightly off that edge.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(text = value, style = LifeTrackFigures.large)
            if (unit != null) {
                Text(
                    text = unit,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = LifeTrackSpacing.tight, bottom = 2.dp),
                )
            }
        }
        if (delta != null) {
            DeltaLine(delta)
        }
        // The caller's content runs in this Column's scope after the delta line, and picks up the
        // same small spacing.
        content?.invoke(this)
    }
}

/**
 * The trend line: an arrow glyph plus colored text. The arrow carries the direction independently of
 * color, and the whole line gets one content description that leads with what the direction
 * signifies. Tone maps polarity to color: positive → [SemanticColors.positive], negative → the error
 * role, neutral → the quiet variant.
 */
@Composable
private fun DeltaLine(delta: StatDelta) {
    val semantic = MaterialTheme.semanticColors
    // Color follows tone and the arrow follows direction, each chosen on its own. A DOWN arrow can
    // therefore be tinted positive, or an UP arrow tinted as an error.
    val tint = when (delta.tone) {
        DeltaTone.POSITIVE -> semantic.positive
        DeltaTone.NEGATIVE -> MaterialTheme.colorScheme.error
        DeltaTone.NEUTRAL -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    val arrow = when (delta.direction) {
        TrendDirection.UP -> "▲"
        TrendDirection.DOWN -> "▼"
        TrendDirection.FLAT -> "→"
    }
    val meaning = stringResource(
        when (delta.direction) {
            TrendDirection.UP -> R.string.trend_up_content_description
            TrendDirection.DOWN -> R.string.trend_down_content_description
            TrendDirection.FLAT -> R.string.trend_flat_content_description
        },
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clearAndSetSemantics { contentDescription = "$meaning, ${delta.text}" },
    ) {
        Text(text = arrow, style = MaterialTheme.typography.labelSmall, color = tint)
        Text(
            text = delta.text,
            style = MaterialTheme.typography.bodySmall,
            color = tint,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
