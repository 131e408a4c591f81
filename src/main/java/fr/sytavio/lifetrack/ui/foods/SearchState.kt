package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodProduct

/**
 * The text-search state: the draft query, whether a search is running, and its results
 * or error. [trimmed] decides when a search is active; shorter queries are skipped.
 */
data class SearchState(
    val query: String = "",
    val running: Boolean = false,
    val results: List<FoodProduct> = emptyList(),
    val errorMessage: String? = null,
) {
    /**
     * Surrounding spaces never count, so " a " trims to one character and is not searched.
     */
    val trimmed: String get() = query.trim()

    /** True when the trimmed query is long enough to search. */
    val isActive: Boolean get() = trimmed.length >= MIN_QUERY

    /** True once a search actually ran and matched nothing — distinct from the idle hint. */
    val showsEmptyResult: Boolean get() = isActive && !running && errorMessage == null && results.isEmpty()

    /**
     * A single-character query runs no search.
     */
    companion object {
        /** Shortest trimmed query that is searched. */
        const val MIN_QUERY = 2
    }
}
