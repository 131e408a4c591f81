/*
 * Holds four preview contents for the measure sheet. Each is a composable lambda that calls
 * MeasureSheetContent with a copy of form() changed for one state, and with MeasureActions.NoOp,
 * so no callback does anything. Every variant sets loading to false.
 */
package fr.sytavio.lifetrack.ui.measure

import androidx.compose.runtime.Composable
import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock

/** Contenus composables des aperçus de la fiche de mesure. */
object ComposableSingletonsMeasurePreviewsKt {

    /**
     * Only the block is set here, to FoodPortionsBlock(12L). Name and the other fields stay as
     * form() returns them.
     */
    internal val firstMeasurePreview: @Composable () -> Unit =
        @Composable {
            MeasureSheetContent(
                form = form().copy(
                    block = FoodPortionsBlock(12L),
                    loading = false,
                ),
                actions = MeasureActions.NoOp,
            )
        }

    /**
     * Fills the count fields: name, count "10" and total "48" with the Sugar block.
     */
    internal val typingPreview: @Composable () -> Unit =
        @Composable {
            MeasureSheetContent(
                form = form().copy(
                    name = "cuillère à café",
                    count = "10",
                    totalG = "48",
                    block = Sugar,
                    loading = false,
                ),
                actions = MeasureActions.NoOp
            )
        }

    /**
     * Sets the mode to MeasureForm.Mode.WEIGHT and fills weightG "95" in place of count and total.
     */
    internal val typedWeightPreview: @Composable () -> Unit =
        @Composable {
            MeasureSheetContent(
                form = form().copy(
                    name = "louche",
                    mode = MeasureForm.Mode.WEIGHT,
                    weightG = "95",
                    block = Sugar,
                    loading = false,
                ),
                actions = MeasureActions.NoOp
            )
        }

    /**
     * Matches typingPreview except that totalG is "0", so the sheet can be previewed with a zero
     * total.
     */
    internal val refusedPreview: @Composable () -> Unit =
        @Composable {
            MeasureSheetContent(
                form = form().copy(
                    name = "cuillère à café",
                    count = "10",
                    totalG = "0",
                    block = Sugar,
                    loading = false,
                ),
                actions = MeasureActions.NoOp
            )
        }
}
