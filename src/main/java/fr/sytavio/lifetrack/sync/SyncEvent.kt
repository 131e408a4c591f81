/*
 * One recorded sync run; its time is read from the outcome.
 */
package fr.sytavio.lifetrack.sync

import java.time.Instant

data class SyncEvent(
    val id: Long,
    val trigger: SyncTrigger,
    val mode: SyncMode,
    val outcome: SyncOutcome,
) { val at: Instant get() = outcome.at }
