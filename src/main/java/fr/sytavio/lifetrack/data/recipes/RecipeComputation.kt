/*
 * Groups a recipe's weights, batch scale, energy figures and served amount, each of them nullable,
 * with its macros, which are never null.
 */
package fr.sytavio.lifetrack.data.recipes

data class RecipeComputation(

    val ingredientsWeightG: Double?,
    val batchScale: Double?,
    val preparedKcal: Double?,

    val batchWeightG: Double?,

    val kcalPer100g: Double?,

    val servedG: Double?,
    val macros: RecipeMacros,
)
