package fr.sytavio.lifetrack.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * One food in a list: its thumbnail, name, [brand], a [supporting] line and the energy per 100 g
 * ([kcal100]) when known, then an optional [trailing] slot. A non-null [onClick] makes the row
 * tappable.
 */
@Composable
fun FoodRow(
    name: String,
    modifier: Modifier = Modifier,
    brand: String? = null,
    supporting: String? = null,
    kcal100: Double? = null,
    imageUrl: String? = null,
    @DrawableRes icon: Int? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = LifeTrackSpacing.gutter, vertical = LifeTrackSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FoodThumbnail(imageUrl = imageUrl, glyphRes = icon)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = name,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (!brand.isNullOrBlank()) {
                Text(
                    text = brand,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (supporting != null) {
                Text(
                    text = supporting,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (kcal100 != null) {
                Text(
                    text = "${LifeTrackFormat.integer(kcal100)} ${stringResource(R.string.food_kcal_per_100g)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        trailing?.invoke()
    }
}
