package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * One day of the upcoming plan.
 */
data class TrainingUpcomingDay(
  val date: LocalDate,
  /** The session this day carries, or null when there is none. */
  val sessionName: String?,
  /** How many items the day lists. */
  val itemCount: Int,
  val restDay: Boolean,
)
