/*
 * A SyncRepository that never syncs. Sync runs, connection tests and history imports report
 * failure or false, and most other calls do nothing. State is held in one MutableStateFlow,
 * exposed read-only. Subclasses push new states only through emit.
 */
package fr.sytavio.lifetrack.sync

import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf

internal open class PlaceholderSyncRepository(
    initialState: SyncState = SyncState(),
) : SyncRepository {
    private val _state = MutableStateFlow(initialState)
    override val state: StateFlow<SyncState> = _state.asStateFlow()

    /**
     * This is the only writer of the state flow; refreshState leaves it unchanged.
     */
    protected fun emit(state: SyncState) {
        _state.value = state
    }

    override suspend fun refreshState() = Unit

    override suspend fun configuration(): SyncConfiguration? = null

    /**
     * Only validation runs: with no errors it returns Saved, yet nothing is stored, so
     * configuration() still returns null afterwards.
     */
    override suspend fun saveConfiguration(configuration: SyncConfiguration): ConfigurationResult =
        ConfigurationValidator.validate(configuration).let { errors ->
            if (errors.isEmpty()) ConfigurationResult.Saved else ConfigurationResult.Invalid(errors)
        }

    override suspend fun clearConfiguration() = Unit

    override suspend fun testConnection(configuration: SyncConfiguration): ConnectionTest =
        ConnectionTest.Failed(SyncFailure.NOT_CONFIGURED)

    override fun healthConnectAvailability(): HealthConnectAvailability =
        HealthConnectAvailability.NOT_SUPPORTED

    override fun requiredPermissions(): Set<String> = HealthPermissions.ALL

    override suspend fun grantedPermissions(): Set<String> = emptySet()

    override suspend fun syncNow(mode: SyncMode): SyncOutcome =
        SyncOutcome.Failure(Instant.now(), SyncFailure.NOT_CONFIGURED)

    override suspend fun schedulePeriodicSync(trigger: SyncTrigger) = Unit

    override suspend fun cancelPeriodicSync() = Unit

    override fun events(limit: Int): Flow<List<SyncEvent>> = flowOf(emptyList())

    /**
     * Only the vendor is looked up; every other field is a fixed value, and the expected interval
     * is the default 60 minutes.
     */
    override suspend fun backgroundReliability(): BackgroundReliability =
        BackgroundReliability(
            vendor = DeviceVendor.current(),
            batteryOptimizationIgnored = true,
            notificationsAllowed = false,
            backgroundReadGranted = false,
            periodicWorkScheduled = false,
            minutesSinceLastSuccess = null,
            expectedIntervalMinutes = SyncConfiguration.DEFAULT_INTERVAL_MINUTES,
        )

    override suspend fun clearQueue() = Unit

    override suspend fun startFullHistoryImport(): Boolean = false
}
