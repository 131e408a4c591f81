/*
 * Holds one alternative scale reading, with its cooking ratio and plausibility flag.
 */
package fr.sytavio.lifetrack.data.recipes

data class RecipeBatchAlternative(val scale: Double, val scaleLabel: String?, val cookingRatio: Double?, val plausible: Boolean)
