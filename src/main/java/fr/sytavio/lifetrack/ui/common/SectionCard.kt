/*
 * Builds a full-width card on the surface-container colour, with large shapes and padding from the
 * inside-card spacing. A column stacks a title row and then the caller's content, with small
 * spacing between children. The title row holds an optional icon, the title from a string resource
 * and an optional trailing slot. The title takes the width left over, which pushes the trailing
 * slot to the row's end.
 */
package fr.sytavio.lifetrack.ui.common

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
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
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * A titled card: an optional [icon] tinted with [accent], the title, an optional [trailing] slot
 * at the end of the title row, then the [content] column.
 */
@Composable
fun SectionCard(
    @StringRes titleRes: Int,
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int? = null,
    accent: Color = MaterialTheme.colorScheme.primary,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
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
                // When icon is null no icon is emitted, so the title starts at the row's start
                // edge.
                if (icon != null) {
                    // A null contentDescription marks the icon as decorative because the title
                    // beside it names the section; it is tinted with accent at a fixed 20 dp.
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        tint = accent,
                        modifier = Modifier.size(20.dp),
                    )
                }
                // The heading semantics let accessibility services move between section titles,
                // and weight(1f) fills the space between the icon and the trailing slot.
                Text(
                    text = stringResource(titleRes),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier
                        .weight(1f)
                        .semantics { heading() },
                )
                trailing?.invoke()
            }
            // The content runs in the padded column's ColumnScope, so its children share the same
            // small vertical spacing below the title row.
            content()
        }
    }
}
