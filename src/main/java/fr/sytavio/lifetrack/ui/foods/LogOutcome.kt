package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * What happened to a logged row: it either reached the server, ended up waiting in the local
 * queue, or is parked on the payload rule.
 */
enum class LogOutcome {
  /** Reached the server. */
  SENT,

  /** Saved locally and queued. */
  OFFLINE,

  /** Kept locally, but the server refused its payload. */
  PENDING;

  /**
   * Only SyncFailure.PAYLOAD maps to PENDING; every other failure, including any added later,
   * falls through to OFFLINE.
   */
  companion object {
    /**
     * The outcome for a row that did not go out now, split by *why* it is waiting:
     * a payload refusal is [PENDING], anything else is the ordinary [OFFLINE] wait.
     */
    public fun ofQueued(reason: SyncFailure): LogOutcome =
      if (reason == SyncFailure.PAYLOAD) PENDING else OFFLINE
  }
}
