package fr.sytavio.lifetrack.ui.foods

import androidx.compose.runtime.Composable
import fr.sytavio.lifetrack.sync.food.FoodProduct

/**
 * Item content for a lazy results list. Each call draws the product at the given index as a result
 * row with the shared actions.
 */
internal class ResultItemContent(
    private val items: List<FoodProduct>,
    private val actions: FoodsActions,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val product = items[index]
        ResultRow(product, actions)
    }
}
