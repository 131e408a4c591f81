package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodProduct

/**
 * Content-type function for the results list. It looks up the item at the index and reports no
 * content type.
 */
internal class ResultsContentTypeFunction(
    private val items: List<FoodProduct>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
