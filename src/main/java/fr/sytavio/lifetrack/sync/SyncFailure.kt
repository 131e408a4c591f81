/*
 * Names why a sync step failed, marks which failures merit a later automatic retry, and maps HTTP
 * status codes onto those reasons.
 */
package fr.sytavio.lifetrack.sync

/** Échec des étapes de synchronisation. */
enum class SyncFailure {
  NOT_CONFIGURED,
  PERMISSION_DENIED,
  HEALTH_CONNECT_UNAVAILABLE,
  NETWORK,
  UNAUTHORIZED,
  FORBIDDEN,
  RATE_LIMITED,
  SERVER,
  PAYLOAD,
  CLEARTEXT_BLOCKED,
  UNKNOWN,
  ;

  /** Indique si l'échec justifie une relance automatique ultérieure. */
  val isRetryable: Boolean get() = this == NETWORK || this == RATE_LIMITED || this == SERVER || this == UNKNOWN

  companion object {
    fun fromHttpStatus(status: Int): SyncFailure = when (status) {
      401 -> UNAUTHORIZED
      403 -> FORBIDDEN
      // Exact codes come before the ranges because `when` takes the first match, so 429 gives a
      // retryable RATE_LIMITED while 404 falls to PAYLOAD.
      413, 422 -> PAYLOAD
      429 -> RATE_LIMITED
      in 500..599 -> SERVER
      in 400..499 -> PAYLOAD
      else -> UNKNOWN
    }
  }
}
