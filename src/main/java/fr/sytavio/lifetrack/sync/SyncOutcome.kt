/*
 * Holds the result of the latest sync attempt, stamped with its time. Success counts the records
 * sent, how the server classified them and what is still queued. Failure keeps the reason, plus an
 * optional HTTP status, server message and queued count.
 */
package fr.sytavio.lifetrack.sync

import java.time.Instant

/** Résultat du dernier essai de synchronisation. */
sealed interface SyncOutcome {
  /** Grandeur temporelle de cette synchronisation. */
  val at: Instant

  data class Success(
    override val at: Instant,
    val sent: Int,
    val inserted: Int,
    val updated: Int,
    val duplicates: Int,
    val rejected: Int,
    val stillQueued: Int,
  ) : SyncOutcome

  data class Failure(
    override val at: Instant,
    val failure: SyncFailure,
    val httpStatus: Int? = null,
    val serverMessage: String? = null,
    val queued: Int = 0,
  ) : SyncOutcome
}
