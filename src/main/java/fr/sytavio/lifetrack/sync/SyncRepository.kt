package fr.sytavio.lifetrack.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes the observable sync state and the explicit sync actions.
 */
interface SyncRepository {
    val state: StateFlow<SyncState>

    fun requiredPermissions(): Set<String>

    suspend fun grantedPermissions(): Set<String>

    /** Refreshes the exposed state. */
    suspend fun refreshState()

    fun healthConnectAvailability(): HealthConnectAvailability

    /** Reports how reliably Health Connect can be read in background. */
    suspend fun backgroundReliability(): BackgroundReliability

    suspend fun configuration(): SyncConfiguration?

    suspend fun saveConfiguration(configuration: SyncConfiguration): ConfigurationResult

    suspend fun clearConfiguration()

    suspend fun testConnection(configuration: SyncConfiguration): ConnectionTest

    /**
     * Kotlin overrides cannot redeclare default values, so every implementation called without a
     * mode runs an INCREMENTAL sync.
     */
    suspend fun syncNow(mode: SyncMode = SyncMode.INCREMENTAL): SyncOutcome

    suspend fun clearQueue()

    /** Starts the full-history import as background work; false when nothing is configured. */
    suspend fun startFullHistoryImport(): Boolean

    fun events(limit: Int = DEFAULT_EVENT_LIMIT): Flow<List<SyncEvent>>

    /** Registers or refreshes the periodic job. */
    suspend fun schedulePeriodicSync(trigger: SyncTrigger = SyncTrigger.MANUAL)

    suspend fun cancelPeriodicSync()

    companion object {
        // Default limit for events(). Changing it affects every caller that omits a limit,
        // whatever the implementation.
        const val DEFAULT_EVENT_LIMIT = 50
    }
}
