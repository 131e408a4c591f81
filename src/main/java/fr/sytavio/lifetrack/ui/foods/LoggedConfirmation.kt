package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodUnit
import java.time.Instant

/**
 * What the Foods sheet shows after an entry is logged: what was logged, and how it was
 * delivered ([outcome]).
 *
 * `id` is the local row id; `kcal` is the logged total.
 */
public data class LoggedConfirmation(
  val id: Long,
  val name: String,
  val quantity: Double,
  val unit: FoodUnit,
  val kcal: Int,
  val outcome: LogOutcome,
  val at: Instant,
)
