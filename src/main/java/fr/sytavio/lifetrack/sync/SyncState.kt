/*
 * Holds one immutable snapshot of sync status, whose defaults describe an idle, unconfigured sync,
 * and derives from its flags whether sync is operational.
 */
package fr.sytavio.lifetrack.sync

import java.time.Instant

/**
 * With the defaults isOperational is false, because configured is false and healthConnect is
 * NOT_SUPPORTED; historyReadGranted and periodicSyncScheduled play no part in it.
 */
data class SyncState(
    val phase: SyncPhase = SyncPhase.IDLE,
    val configured: Boolean = false,
    val healthConnect: HealthConnectAvailability = HealthConnectAvailability.NOT_SUPPORTED,
    val permissionsGranted: Boolean = false,
    val backgroundReadGranted: Boolean = false,
    val historyReadGranted: Boolean = false,
    val periodicSyncScheduled: Boolean = false,
    val pendingRecords: Int = 0,
    val progress: SyncProgress? = null,
    val lastAttemptAt: Instant? = null,
    val lastSuccessAt: Instant? = null,
    val lastOutcome: SyncOutcome? = null,
) {
    /**
     * True when the sync is configured, permissions and background reads are
     * granted and Health Connect is available.
     */
    val isOperational: Boolean
        get() = configured &&
            permissionsGranted &&
            backgroundReadGranted &&
            healthConnect == HealthConnectAvailability.AVAILABLE
}
