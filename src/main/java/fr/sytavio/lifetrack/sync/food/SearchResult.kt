package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.data.recipes.RecipeSearchItem
import fr.sytavio.lifetrack.sync.SyncFailure

/** Interactive-search result. `Failed` carries a `failure` plus the server's optional
 *  `serverMessage`. */
sealed interface SearchResult {
    /**
     * Recipes default to empty and visibilityNotice to null, so a product-only result needs just
     * query and products.
     */
    data class Hits(
        val query: String,
        val products: List<FoodProduct>,
        val recipes: List<RecipeSearchItem> = emptyList(),
        /** Optional notice about the visibility of the results. */
        val visibilityNotice: String? = null,
    ) : SearchResult

    data class Failed(val failure: SyncFailure, val serverMessage: String? = null) : SearchResult
}
