/*
 * Coordinates sync: it validates and stores the configuration, runs syncs through a SyncEngine,
 * schedules background work with SyncScheduler, and journals each run into SyncDatabase. Every
 * sync goes through runSync under one mutex. There it records the worker run, drives the engine
 * while mirroring its progress into the state flow, journals the outcome, then publishes the final
 * phase and counters. The state flow is the one piece of shared mutable state. refreshState
 * rebuilds most of it from its sources, while single operations patch only the fields they change.
 * After a sync that reached the server, an optional passenger hook runs on the IO dispatcher
 * without changing the outcome.
 */
package fr.sytavio.lifetrack.sync

import android.content.Context
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import fr.sytavio.lifetrack.model.EMPTY_DATA
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.sync.db.SyncEventEntity
import fr.sytavio.lifetrack.sync.db.WorkerRunEntity
import fr.sytavio.lifetrack.sync.health.HealthLocalStore
import fr.sytavio.lifetrack.sync.work.SyncScheduler
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** False for failures raised before any contact with the server was attempted. */
val SyncOutcome.openedAConnection: Boolean
    get() = when (this) {
        is SyncOutcome.Success -> true
        is SyncOutcome.Failure -> failure != SyncFailure.NOT_CONFIGURED &&
            failure != SyncFailure.PERMISSION_DENIED &&
            failure != SyncFailure.HEALTH_CONNECT_UNAVAILABLE &&
            failure != SyncFailure.CLEARTEXT_BLOCKED
    }

/**
 * clock supplies every timestamp this class creates itself: the fallback failure, worker-run rows
 * and the elapsed minutes in backgroundReliability.
 */
class DefaultSyncRepository(
    private val context: Context,
    private val store: ConfigurationStore,
    private val queue: SyncQueue,
    private val reader: HealthConnectReader,
    private val api: IngestApiClient,
    private val database: SyncDatabase,
    private val clock: () -> Instant = Instant::now,
    // Cleared along with the configuration, when present.
    private val healthStore: HealthLocalStore? = null,
    /** Carries an update check on every sync that reaches the server. A failed
     *  check never undoes the sync. */
    private val passenger: SyncPassenger = SyncPassenger.NONE,
    /** What the engine sends the queue under; the food log queues under the same one. */
    engineStore: ConfigurationStore = store,
) : SyncRepository {

    /**
     * The engine is given engineStore rather than store; both are the same object unless the
     * caller passes another one.
     */
    private val engine = SyncEngine(reader, queue, engineStore, api, clock)

    /** Runs are serialised: a manual run and a scheduled run never overlap. */
    private val runLock = Mutex()

    /**
     * Every update below copies the current value, so any field an operation does not name keeps
     * its previous value.
     */
    private val _state = MutableStateFlow(SyncState())
    override val state: StateFlow<SyncState> = _state.asStateFlow()

    /**
     * Rebuilds the configuration, permission, scheduling, queue and checkpoint fields from their
     * sources; phase, progress and lastOutcome stay as they were.
     */
    override suspend fun refreshState() {
        val configuration = store.read()
        val checkpoint = store.readCheckpoint()
        val granted = reader.grantedPermissions()

        // Example: if every required permission outside CAPABILITY is granted, permissionsGranted
        // is true even with no capability permission granted at all.
        _state.value = _state.value.copy(
            configured = configuration != null,
            healthConnect = reader.availability(),
            // The capability permissions do not block sync; require the rest only.
            permissionsGranted = granted.containsAll(reader.requiredPermissions - HealthPermissions.CAPABILITY),
            backgroundReadGranted = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND" in granted,
            historyReadGranted = "android.permission.health.READ_HEALTH_DATA_HISTORY" in granted,
            periodicSyncScheduled = SyncScheduler.isScheduled(context),
            pendingRecords = queue.size(),
            lastAttemptAt = checkpoint.lastAttemptAt,
            lastSuccessAt = checkpoint.lastSuccessAt,
        )
    }

    override suspend fun configuration(): SyncConfiguration? = store.read()

    override suspend fun saveConfiguration(configuration: SyncConfiguration): ConfigurationResult {
        // An invalid configuration returns every problem found, and nothing is written, scheduled
        // or refreshed.
        val problems = ConfigurationValidator.validate(configuration)
        if (problems.isNotEmpty()) return ConfigurationResult.Invalid(problems)

        // Written before scheduling because schedulePeriodicSync reads the configuration back from
        // the store and does nothing if it finds none.
        store.write(configuration)
        // Reconcile the schedule with whatever was saved.
        schedulePeriodicSync()
        refreshState()
        return ConfigurationResult.Saved
    }

    /**
     * Scheduled work is cancelled before the data is deleted, and the state is reset to a default
     * SyncState instead of being refreshed.
     */
    override suspend fun clearConfiguration() {
        cancelPeriodicSync()
        queue.clear()
        store.clear()
        healthStore?.clear()
        _state.value = SyncState()
    }

    override suspend fun testConnection(configuration: SyncConfiguration): ConnectionTest {
        // A failed ping returns at once. Only after a successful ping is a single probe record
        // sent through the ingest path, so Ok means both calls succeeded.
        return when (val ping = api.ping(configuration)) {
            is ApiResult.Failure -> ConnectionTest.Failed(ping.failure, ping.httpStatus, ping.serverMessage)
            is ApiResult.Ok -> {
                // Then exercise the write path with the reserved probe record.
                val probe = IngestRecordDto(CONNECTIVITY_PROBE_TYPE, EMPTY_DATA)
                when (val result = api.ingestHealth(configuration, listOf(probe))) {
                    is ApiResult.Ok -> ConnectionTest.Ok
                    is ApiResult.Failure -> ConnectionTest.Failed(result.failure, result.httpStatus, result.serverMessage)
                }
            }
        }
    }

    override fun healthConnectAvailability(): HealthConnectAvailability = reader.availability()

    override fun requiredPermissions(): Set<String> = reader.requiredPermissions

    override suspend fun grantedPermissions(): Set<String> = reader.grantedPermissions()

    override suspend fun syncNow(mode: SyncMode): SyncOutcome = syncNow(mode, SyncTrigger.MANUAL)

    /** Runs one sync and, when it reached the server, carries the passenger
     *  along. */
    suspend fun syncNow(mode: SyncMode, trigger: SyncTrigger): SyncOutcome {
        // runSync releases the lock before the passenger runs, so a slow update check does not
        // hold up a waiting run. Example: a NOT_CONFIGURED failure skips the passenger, while a
        // failure from the server still carries it.
        val outcome = runSync(mode, trigger)
        // Only a pass that reached the server carries anything.
        if (outcome.openedAConnection) carryThePassenger()
        return outcome
    }

    /**
     * withLock suspends a second caller until the first run finishes, so overlapping requests run
     * one after the other rather than being dropped.
     */
    private suspend fun runSync(mode: SyncMode, trigger: SyncTrigger): SyncOutcome = runLock.withLock {
        // Recorded first, so a run that later fails or crashes still leaves a worker-run row.
        recordWorkerRun(trigger)

        // Progress is cleared so the previous run's figures do not show while this one prepares.
        _state.value = _state.value.copy(
            phase = SyncPhase.PREPARING,
            progress = null,
        )

        val run = try {
            // askedForByHand comes from trigger.isAGesture. Each progress report sets both
            // progress and phase, with the phase taken from the report's stage.
            engine.run(mode, askedForByHand = trigger.isAGesture) { progress ->
                _state.value = _state.value.copy(progress = progress, phase = progress.stage)
            }
        } catch (crash: Throwable) {
            // Cancellation is rethrown so the coroutine actually stops instead of being journaled
            // as an UNKNOWN failure.
            if (crash is CancellationException) throw crash
            // The engine reports its own failures; this catches anything
            // unforeseen so the run still ends with an outcome.
            Log.e(TAG, "Sync crashed", crash)
            // The fallback outcome is stamped by clock and reports the queue size as it stands
            // after the crash.
            SyncEngine.Run(
                SyncOutcome.Failure(
                    at = clock(),
                    failure = SyncFailure.UNKNOWN,
                    queued = queue.size(),
                ),
            )
        }

        // Only the count of deletions is logged; nothing else in this class uses the ids.
        if (run.deletedExternalIds.isNotEmpty()) {
            // Reported, not sent.
            Log.i(TAG, "Health Connect reported ${run.deletedExternalIds.size} deletions")
        }

        // Journaling happens inside the lock and before the final state update, so journal rows
        // are written in run order.
        journal(run.outcome, trigger, mode)

        // Success returns the phase to IDLE, and any failure leaves it FAILED. Example: a failure
        // at 12:00 after a success at 11:00 sets lastAttemptAt to 12:00 but keeps lastSuccessAt at
        // 11:00.
        _state.value = _state.value.copy(
            phase = if (run.outcome is SyncOutcome.Success) SyncPhase.IDLE else SyncPhase.FAILED,
            progress = null,
            pendingRecords = queue.size(),
            lastAttemptAt = run.outcome.at,
            lastSuccessAt = (run.outcome as? SyncOutcome.Success)?.at ?: _state.value.lastSuccessAt,
            lastOutcome = run.outcome,
        )

        return run.outcome
    }

    /** Rides the update check on a sync that reached the server. A failure of
     *  the check is logged; the sync stands. */
    private suspend fun carryThePassenger() {
        // Any exception from the passenger is logged at warning level and swallowed; only
        // cancellation propagates.
        try {
            // Kept off the main thread.
            withContext(Dispatchers.IO) { passenger.onServerReached() }
        } catch (crash: CancellationException) {
            throw crash
        } catch (crash: Throwable) {
            Log.w(TAG, "The update check riding this sync failed; the sync stands", crash)
        }
    }

    override suspend fun schedulePeriodicSync(trigger: SyncTrigger) {
        // With no stored configuration this returns quietly and leaves periodicSyncScheduled
        // unchanged. Otherwise it schedules periodic work, enqueues a catch-up run carrying the
        // trigger, and then flags the schedule.
        val configuration = store.read() ?: return
        SyncScheduler.schedulePeriodic(context, configuration)
        SyncScheduler.enqueueCatchUp(context, configuration, trigger)
        _state.value = _state.value.copy(periodicSyncScheduled = true)
    }

    override suspend fun startFullHistoryImport(): Boolean {
        // Returns false when nothing is configured. True means the work was enqueued, not that it
        // ran.
        val configuration = store.read() ?: return false
        SyncScheduler.enqueueFullHistory(context, configuration)
        return true
    }

    suspend fun isFullHistoryImportRunning(): Boolean = SyncScheduler.isFullHistoryRunning(context)

    override suspend fun cancelPeriodicSync() {
        SyncScheduler.cancel(context)
        _state.value = _state.value.copy(periodicSyncScheduled = false)
    }

    /**
     * Each emission of the recent rows is mapped to SyncEvent values through toSyncEvent.
     */
    override fun events(limit: Int): Flow<List<SyncEvent>> =
        database.syncEvents().recent(limit).map { entities -> entities.map { it.toSyncEvent() } }

    /**
     * Built fresh on every call from the store, the reader, the database, the system services and
     * the scheduler; nothing is cached in the state flow.
     */
    override suspend fun backgroundReliability(): BackgroundReliability {
        val configuration = store.read()
        val granted = reader.grantedPermissions()
        // The time is stored in epoch milliseconds. With no PERIODIC success on record this is
        // null, and so is minutesSinceLastSuccess.
        val lastBackgroundRun = database.syncEvents().lastSuccessAt("PERIODIC")?.let(Instant::ofEpochMilli)
        val vendor = DeviceVendor.current()
        val ignoringBatteryOptimizations = isIgnoringBatteryOptimizations()
        val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        val backgroundReadGranted = "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND" in granted
        val periodicSyncScheduled = SyncScheduler.isScheduled(context)
        // Example: a last success at 10:00 read at 11:30 gives 90. A clock behind the stored time
        // gives a negative span, which is clamped to 0.
        val stoppedMinutes = lastBackgroundRun?.let { at ->
            Duration.between(at, clock()).toMinutes().coerceAtLeast(0)
        }
        // Without a configuration, the expected interval falls back to the default interval.
        return BackgroundReliability(
            vendor = vendor,
            batteryOptimizationIgnored = ignoringBatteryOptimizations,
            notificationsAllowed = notificationsEnabled,
            backgroundReadGranted = backgroundReadGranted,
            periodicWorkScheduled = periodicSyncScheduled,
            minutesSinceLastSuccess = stoppedMinutes,
            expectedIntervalMinutes = configuration?.syncIntervalMinutes ?: SyncConfiguration.DEFAULT_INTERVAL_MINUTES,
        )
    }

    fun isIgnoringBatteryOptimizations(): Boolean {
        // Any exception, including a failed cast of the system service, reads as not ignoring
        // battery optimizations.
        return runCatching {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }.getOrDefault(false)
    }

    /**
     * Reads the worker-run rows that recordWorkerRun inserts on every run, whether or not the run
     * succeeded.
     */
    suspend fun lastBackgroundRunAt(): Instant? =
        database.workerRuns().lastRunAt("PERIODIC")?.let(Instant::ofEpochMilli)

    override suspend fun clearQueue() {
        queue.clear()
        // Set to 0 directly rather than re-read from the queue.
        _state.value = _state.value.copy(pendingRecords = 0)
    }

    /** Records that a run fired, whatever it then did. */
    private suspend fun recordWorkerRun(trigger: SyncTrigger) {
        // A failure to insert or trim is logged and ignored, so the journal can never stop a run.
        // trimTo is given KEEP_WORKER_RUNS.
        runCatching {
            database.workerRuns().insert(
                WorkerRunEntity(
                    atEpochMs = clock().toEpochMilli(),
                    trigger = trigger.name,
                ),
            )
            database.workerRuns().trimTo(KEEP_WORKER_RUNS)
        }.onFailure {
            Log.w(TAG, "Could not journal the worker run", it)
        }
    }

    /** Failure to write the journal must never turn a good sync into a bad one. */
    private suspend fun journal(outcome: SyncOutcome, trigger: SyncTrigger, mode: SyncMode) {
        // On success the outcome's counts are copied, with stillQueued stored as queued. A failure
        // stores the failure by enum name plus the HTTP status and server message.
        val event = when (outcome) {
            is SyncOutcome.Success -> SyncEventEntity(
                atEpochMs = outcome.at.toEpochMilli(),
                trigger = trigger.name,
                mode = mode.name,
                success = true,
                sent = outcome.sent,
                inserted = outcome.inserted,
                updated = outcome.updated,
                duplicates = outcome.duplicates,
                rejected = outcome.rejected,
                queued = outcome.stillQueued,
            )
            is SyncOutcome.Failure -> SyncEventEntity(
                atEpochMs = outcome.at.toEpochMilli(),
                trigger = trigger.name,
                mode = mode.name,
                success = false,
                queued = outcome.queued,
                failure = outcome.failure.name,
                httpStatus = outcome.httpStatus,
                serverMessage = outcome.serverMessage,
            )
        }

        runCatching {
            database.syncEvents().insert(event)
            // The event table is trimmed with a literal 200.
            database.syncEvents().trimTo(200)
        }.onFailure {
            Log.w(TAG, "Could not journal the sync event", it)
        }
    }

    /**
     * Turns a journal row back into a SyncEvent, decoding the names and columns that journal
     * wrote.
     */
    private fun SyncEventEntity.toSyncEvent(): SyncEvent {
        val at = Instant.ofEpochMilli(atEpochMs)
        val syncOutcome = if (success) {
            // The count columns are passed by position, in the order journal wrote them: sent,
            // inserted, updated, duplicates, rejected, queued.
            SyncOutcome.Success(at, sent, inserted, updated, duplicates, rejected, queued)
        } else {
            // A missing failure name, or a stored name with no matching constant, decodes as
            // UNKNOWN instead of throwing.
            SyncOutcome.Failure(
                at = at,
                failure = failure?.let { name ->
                    SyncFailure.entries.firstOrNull { it.name == name } ?: SyncFailure.UNKNOWN
                } ?: SyncFailure.UNKNOWN,
                httpStatus = httpStatus,
                serverMessage = serverMessage,
                queued = queued,
            )
        }

        // Unmatched trigger and mode names fall back to MANUAL and INCREMENTAL.
        return SyncEvent(
            id = id,
            trigger = SyncTrigger.entries.firstOrNull { it.name == trigger } ?: SyncTrigger.MANUAL,
            mode = SyncMode.entries.firstOrNull { it.name == mode } ?: SyncMode.INCREMENTAL,
            outcome = syncOutcome,
        )
    }

    companion object {
        private const val TAG = "SyncRepository"
        /**
         * The bound passed to trimTo for the worker-run table.
         */
        private const val KEEP_WORKER_RUNS = 200

        /** The record type a connectivity probe carries. */
        const val CONNECTIVITY_PROBE_TYPE = "__lifetrack_connectivity_probe__"
    }
}
