/*
 * Holds a recipe as the client uses it, combining the recipe's own fields with the viewer's
 * permissions, visibility, usage history and nutrition summaries. Derived properties answer common
 * questions from these fields.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.nutriscore.NutriScore

/**
 * Recette enrichie côté client.
 */
data class Recipe(
    val id: Long,
    val name: String,
    val note: String?,
    val author: RecipeAuthor,
    val ownedByMe: Boolean,
    val canEdit: Boolean,
    val canDelete: Boolean,
    val copiedFrom: RecipeCopySource?,
    val typicalBatchWeightG: Double?,
    val fvlPercent: Double?,
    val fvl: RecipeFvl?,
    val ingredients: List<RecipeIngredient>,
    val totals: RecipeTotals?,
    val per100gIngredients: RecipeMacros?,
    val nutriscore: NutriScore?,
    val visibility: RecipeVisibility,
    val usage: RecipeUsage,
    val scaleOptions: List<RecipeScaleOption>,
    val notice: String?,
) {
    val hasIngredients: Boolean get() = ingredients.isNotEmpty()

    /**
     * True only when totals exist and are flagged partial; a recipe with null totals counts as not
     * partial.
     */
    val isPartial: Boolean get() = totals?.partial == true

    /** Dernière pesée connue de l'usage, sinon le poids de lot typique. */
    val prefilledBatchWeightG: Double? get() = usage.lastBatchWeightG ?: typicalBatchWeightG
}
