/*
 * Plain holder for logging a recipe portion, with optional eating time, batch scale and weights,
 * served grams and a dry-run switch.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.sync.food.Meal
import java.time.Instant

data class RecipeLogRequest(
  val meal: Meal,
  val eatenAt: Instant?,
  val batchScale: Double,
  val batchWeightG: Double,
  val servedG: Double,
  val dryRun: Boolean,
  val externalId: String,
)
