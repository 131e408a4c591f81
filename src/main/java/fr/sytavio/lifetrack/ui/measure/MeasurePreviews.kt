/*
 * Renders Android Studio previews of the measuring sheet in four states: a first measurement, a
 * count with a total, a direct weight, and a refused entry. Each preview starts from the shared
 * `form()`, changes only the fields it needs through `copy`, and passes no-op actions so nothing
 * reacts. The sugar block is sample data for a food that is already measured. `Frame` gives every
 * preview the same theme, surface and spaced column.
 */
package fr.sytavio.lifetrack.ui.measure

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.MeasuredPortion
import fr.sytavio.lifetrack.sync.food.PortionSource
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

@Preview(name = "À mesurer", showBackground = true)
@Composable
private fun MeasureFirstPreview() = Frame {
    // Only the food id 12 is given here, so the other block fields keep their defaults. This is
    // the block the previews show before any measurement exists.
    MeasureSheetContent(
        form = form().copy(block = FoodPortionsBlock(12L), loading = false),
        actions = MeasureActions.NoOp,
    )
}

@Preview(name = "Une mesure", showBackground = true)
@Composable
private fun MeasureTypingPreview() = Frame {
    // A count of 10 with a total of 48 works out to 48 / 10 = 4.8 g per spoon. That is the same
    // weight as the measured teaspoon already stored in `Sugar`.
    MeasureSheetContent(
        form = form().copy(name = "cuillère à café", count = "10", totalG = "48", block = Sugar, loading = false),
        actions = MeasureActions.NoOp,
    )
}

@Preview(name = "Mesure en grammes", showBackground = true)
@Composable
private fun MeasureTypedWeightPreview() = Frame {
    // In weight mode the weight is typed directly as 95 g rather than taken from a count and a
    // total.
    MeasureSheetContent(
        form = form().copy(
            name = "louche",
            mode = MeasureForm.Mode.WEIGHT,
            weightG = "95",
            block = Sugar,
            loading = false,
        ),
        actions = MeasureActions.NoOp,
    )
}

@Preview(name = "Mesure refusée", showBackground = true)
@Composable
private fun MeasureRefusedPreview() = Frame {
    // A total of 0 against a count of 10 is the entry that this preview's name labels as refused.
    MeasureSheetContent(
        form = form().copy(name = "cuillère à café", count = "10", totalG = "0", block = Sugar, loading = false),
        actions = MeasureActions.NoOp,
    )
}

// Du sucre en poudre que l'on a déjà pesé à une cuillère à café.
internal val Sugar = FoodPortionsBlock(
    foodItemId = 12L,
    baseUnit = FoodUnit.GRAM,
    portions = listOf(
        MeasuredPortion(
            id = 3L,
            name = "cuillère à café",
            weightG = 4.8,
            unit = "measure:3",
            label = "cuillère à café (4,8 g)",
            source = PortionSource.MEASURED,
            measuredCount = 10,
            measuredTotalG = 48.0,
            measurementLabel = "Mesuré\u00a0: 10 × cuillère à café pour 48 g",
            authorName = "Camille",
            measuredByMe = true,
        ),
        MeasuredPortion(
            id = 4L,
            name = "cuillère à soupe",
            weightG = 14.0,
            unit = "measure:4",
            label = "cuillère à soupe (14 g)",
            source = PortionSource.TYPED,
            authorName = "Dominique",
        ),
    ),
    notice = "Une cuillère ne pèse pas la même chose d'un produit à l'autre\u00a0: ce " +
        "poids-là est celui que ta balance a montré pour ce produit-là.",
    method = "Pose-en une sur la balance et note ce qu'elle affiche\u00a0; si ta balance est " +
        "trop grossière pour une seule, pose-en plusieurs et dis combien.",
)

/**
 * The base form for food 12, the same id as `Sugar` and the empty block. Every preview sets
 * `loading = false` on it explicitly.
 */
internal fun form() = MeasureForm.of(
    foodItemId = 12L,
    productName = "Sucre en poudre",
    baseUnit = FoodUnit.GRAM,
)

/** Cadre commun des maquettes : thème, surface et colonne espacée. */
@Composable
private fun Frame(content: @Composable () -> Unit) {
    LifeTrackTheme {
        Surface {
            // The column fills the width, is inset by the gutter and puts the large spacing
            // between stacked children.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(LifeTrackSpacing.gutter),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
                horizontalAlignment = Alignment.Start,
                content = { content() },
            )
        }
    }
}
