package fr.sytavio.lifetrack.data.training

import java.time.Instant

/**
 * The Live screen meta: the time zone, the current time, the current
 * [session] and a [filed] session summary, both optional.
 */
data class LiveScreen(
    val tz: String,
    val now: Instant,
    val session: LiveSession? = null,
    val filed: LiveSessionSummary? = null,
) {
    /**
     * False when there is no session; a filed summary alone never counts as running.
     */
    val isRunning: Boolean get() = session?.state == LiveSessionState.ACTIVE
}
