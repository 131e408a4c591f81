/*
 * Sync progress: a changes token and attempt, success and backfill times, all null by default.
 */
package fr.sytavio.lifetrack.sync

import java.time.Instant

data class SyncCheckpoint(
    val changesToken: String? = null,
    val lastAttemptAt: Instant? = null,
    val lastSuccessAt: Instant? = null,
    val backfilledFrom: Instant? = null,
)
