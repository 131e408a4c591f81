package fr.sytavio.lifetrack.data.recipes

/**
 * Agrégat des totaux d'une recette.
 *
 * - [ingredientsWeightG] = poids cru des ingrédients saisis.
 * - [ingredientsWeightIsApproximate] : true si ce poids repose au moins en partie
 *   sur une estimation.
 * - [macros] = somme des contributions résolues.
 * - [partial] = true si au moins un ingrédient n'a pas pu être résolu.
 */
data class RecipeTotals(
    val ingredientsWeightG: Double?,
    val ingredientsWeightIsApproximate: Boolean,
    val macros: RecipeMacros,
    val partial: Boolean,
    val unresolvedIngredients: Int,
    val frozenIngredients: Int,
)
