package fr.sytavio.lifetrack.data.training

/**
 * The outcome of a training write; keeps a refusal apart from an unavailable server.
 */
sealed interface TrainingWriteResult<out T> {
  /** Committed, with the resulting [value]. */
  data class Ok<T>(val value: T) : TrainingWriteResult<T>
  /** The write was refused, with the reason in [message]. */
  data class Refused(val message: String) : TrainingWriteResult<Nothing>
  /** The write could not be carried out. */
  data object Unavailable : TrainingWriteResult<Nothing>
}
