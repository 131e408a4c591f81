package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodProduct

/**
 * A product whose deletion is waiting on the user's answer.
 */
public data class PendingDeletion(
  val product: FoodProduct,
  /** Whether the deletion should detach the product's logged entries. */
  val detach: Boolean = false,
  /** How many logged entries are linked to the product. */
  val linkedEntries: Int = 0,
)
