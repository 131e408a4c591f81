package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.Recipe

/**
 * The Quick-Access section's slice of recipe state.
 *
 * Empty by default, so the same state can be threaded everywhere.
 */
data class RecipeQuickAccess(
    val results: List<Recipe> = emptyList(),
    /** Open the usage sheet from a result row. */
    val onUse: (Recipe) -> Unit = {},
    internal val sheet: RecipeUsageSheet? = null,
    internal val message: RecipeMessage? = null,
    internal val error: String? = null,
    internal val actions: RecipeActions = RecipeActions.noOp,
    internal val onMessageShown: () -> Unit = {},
    internal val onErrorShown: () -> Unit = {},
) {
    /** True while there are no results. */
    val isIdle: Boolean get() = results.isEmpty()
}
