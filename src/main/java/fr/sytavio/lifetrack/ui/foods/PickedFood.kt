package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodProduct

/**
 * What the Foods sheet remembers about the last product picked, kept small and plain so the
 * ViewModel's state stays data-only. [weighedCooked] may be null.
 */
public data class PickedFood(
  val product: FoodProduct,
  val quantity: Double,
  val weighedCooked: Boolean?,
)
