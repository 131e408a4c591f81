package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.nutriscore.NutriScore

/**
 * Result of logging a recipe.
 */
data class RecipeLogResponse(
    val created: Boolean,
    val dryRun: Boolean,
    val entryId: Long?,
    val computation: RecipeComputation?,
    val batch: RecipeBatch?,
    val nutriscore: NutriScore?,
)
