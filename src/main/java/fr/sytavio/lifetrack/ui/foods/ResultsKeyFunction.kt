package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodProduct

/**
 * Key function for the results list. It passes each index and its product to the supplied key
 * lambda.
 */
internal class ResultsKeyFunction(
    private val key: (Int, FoodProduct) -> Any,
    private val items: List<FoodProduct>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
