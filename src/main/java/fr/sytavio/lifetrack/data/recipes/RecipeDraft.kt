/*
 * Holds an unsaved recipe's name, optional note, batch weight, FVL percentage and ingredient
 * drafts.
 */
package fr.sytavio.lifetrack.data.recipes

data class RecipeDraft(
  val name: String,
  val note: String? = null,
  val typicalBatchWeightG: Double? = null,
  val fvlPercent: Double? = null,
  val ingredients: List<RecipeIngredientDraft> = emptyList(),
)
