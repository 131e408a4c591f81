/*
 * Renders the journal's quick-add area: a full-width add-food button, a section header, and then
 * either an empty-state message or a horizontally scrolling row of cards for frequent foods.
 * JournalQuickActions lays these out and gives each FrequentFood its own click lambda, which it
 * passes down to FrequentCard. The card shows a thumbnail, the name, an optional brand, and a line
 * with the usual quantity, unit and kcal. Row items are keyed by frequentKey, so the lazy list
 * keeps each item's identity when the list changes. The enabled flag is passed only to the cards,
 * so the add-food button stays clickable.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.ui.components.FoodThumbnail
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Every card has the same fixed width, so long names wrap or get ellipsized instead of widening
 * the card.
 */
private val FrequentCardWidth = 148.dp
private val FrequentThumbnailSize = 40.dp

/**
 * The journal quick-add cluster: the add-food button above the frequent-foods row.
 */
@Composable
fun JournalQuickActions(
    frequents: List<FrequentFood>,
    enabled: Boolean,
    onAddFood: () -> Unit,
    onQuickLog: (FrequentFood) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        Button(
            onClick = onAddFood,
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            content = { Text(stringResource(R.string.journal_add_food)) },
        )

        // The subtitle is null when the list is empty, so in that case the header shows only its
        // title.
        SectionHeader(
            title = stringResource(R.string.journal_frequents_title),
            subtitle = frequents.takeIf { it.isNotEmpty() }?.let {
                stringResource(R.string.journal_frequents_subtitle)
            },
        )
        // With no frequent foods, an explanatory line takes the place of the row.
        if (frequents.isEmpty()) {
            Text(
                text = stringResource(R.string.journal_frequents_empty),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // Lazy-list keys must be unique within the row, and Compose rejects duplicates at
                // runtime, so frequentKey must tell every entry apart.
                items(
                    items = frequents,
                    key = { frequent -> frequent.frequentKey() },
                ) { frequent ->
                    val onClick = remember(onQuickLog, frequent) { { onQuickLog(frequent) } }
                    // The click lambda is remembered per onQuickLog and frequent pair, so the card
                    // gets the same instance across recompositions unless one of these changes.
                    FrequentCard(frequent, enabled, onClick)
                }
            }
        }
    }
}

/** One frequent food as a tappable card: thumbnail, name, brand and usual quantity. */
@Composable
private fun FrequentCard(frequent: FrequentFood, enabled: Boolean, onClick: () -> Unit) {
    val product = frequent.product
    val brand = product.brand
    // The kcal figure is for the usual quantity, not per 100 units, and it feeds the supporting
    // line below.
    val usualKcal = FoodMath.kcalFor(product, frequent.usualQuantity)
    // This builds the supporting line from the quantity formatted as grams, the unit's wire string
    // and the kcal rounded to an integer.
    val supporting = stringResource(
        R.string.journal_frequent_supporting,
        LifeTrackFormat.grams(frequent.usualQuantity),
        product.unit.wire,
        LifeTrackFormat.integer(usualKcal),
    )

    // One accessibility node for the whole card. [clearAndSetSemantics] drops the
    // children's semantics so the body text/icon aren't read out on their own.
    val quickLogLabel = stringResource(R.string.journal_frequent_content_description, product.name)
    Card(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .width(FrequentCardWidth)
            .clearAndSetSemantics { contentDescription = quickLogLabel },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.medium),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            FoodThumbnail(
                imageUrl = product.imageUrl,
                size = FrequentThumbnailSize,
            )
            // The name may take up to two lines before it is ellipsized, while the brand and
            // supporting lines are held to one.
            Text(
                text = product.name,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The brand line is left out when the brand is null, empty or only whitespace.
            if (!brand.isNullOrBlank()) {
                Text(
                    text = brand,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Text(
                text = supporting,
                style = LifeTrackFigures.small,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}

/** A stable key for a frequent-foods row. */
private fun FrequentFood.frequentKey(): String = when {
    // The checks run in precedence order: favorite id, then food item id, then name plus brand.
    // The prefixes keep the id spaces apart, so favoriteId 5 gives "fav:5" and foodItemId 5 gives
    // "item:5". A product named "Yogurt" with no ids and a null brand gives "name:Yogurt:".
    favoriteId != null -> "fav:$favoriteId"
    product.foodItemId != null -> "item:${product.foodItemId}"
    else -> "name:${product.name}:${product.brand ?: ""}"
}
