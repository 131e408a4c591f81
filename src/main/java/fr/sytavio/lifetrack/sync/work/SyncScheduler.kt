/*
 * Builds and enqueues the three WorkManager jobs that drive sync: a periodic incremental
 * SyncWorker, a one-shot incremental catch-up SyncWorker and a one-shot FullHistorySyncWorker.
 * Each is unique work under its own name and is also tagged with that name. All three share the
 * network constraint derived from SyncConfiguration and the same exponential backoff. The KEY_MODE
 * and KEY_TRIGGER input entries are what SyncWorker reads back, and the catch-up tag is how it
 * tells a catch-up from a periodic run. The two suspend checks report whether the periodic or
 * full-history job is currently enqueued or running.
 */
package fr.sytavio.lifetrack.sync.work

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf

import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncTrigger

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.first

/**
 * Owns the lifecycle of the WorkManager jobs.
 */
object SyncScheduler {
    /**
     * Each name is both the unique-work key and a tag on its request; SyncWorker matches
     * CATCHUP_WORK_NAME against its own tags.
     */
    const val PERIODIC_WORK_NAME = "lifetrack-health-sync-periodic"
    const val CATCHUP_WORK_NAME = "lifetrack-health-sync-catchup"
    const val FULL_HISTORY_WORK_NAME = "lifetrack-health-sync-full-history"

    const val KEY_MODE = "sync_mode"
    const val KEY_TRIGGER = "sync_trigger"
    /**
     * Initial delay for exponential backoff; WorkManager doubles it on each retry, giving waits of
     * about 10, 20, then 40 minutes, up to its own maximum.
     */
    private const val BACKOFF_MINUTES = 10L

    // ── Periodic background job ───────────────────────────────────────────────

    fun schedulePeriodic(context: Context, configuration: SyncConfiguration) {
        // An interval below MIN_INTERVAL_MINUTES is raised to that minimum. No trigger goes into
        // the input, so SyncWorker reports PERIODIC on a first attempt.
        val request = PeriodicWorkRequestBuilder<SyncWorker>(
            configuration.syncIntervalMinutes.coerceAtLeast(SyncConfiguration.MIN_INTERVAL_MINUTES),
            TimeUnit.MINUTES,
        )
            .setConstraints(networkConstraints(configuration))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_MINUTES, TimeUnit.MINUTES)
            .setInputData(workDataOf(KEY_MODE to "INCREMENTAL"))
            .addTag(PERIODIC_WORK_NAME)
            .build()

        // UPDATE keeps an existing periodic job and applies the new interval and constraints to it
        // rather than replacing it.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request,
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK_NAME)
    }

    /**
     * Only the first emitted snapshot is read, and any exception yields false.
     */
    suspend fun isScheduled(context: Context): Boolean = runCatching {
        WorkManager.getInstance(context)
            .getWorkInfosForUniqueWorkFlow(PERIODIC_WORK_NAME)
            .first()
            .any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
    }.getOrDefault(false)

    // ── One-shot catch-up (runs with the MANUAL trigger) ──────────────────────

    fun enqueueCatchUp(context: Context, configuration: SyncConfiguration, trigger: SyncTrigger = SyncTrigger.MANUAL) {
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(networkConstraints(configuration))
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_MINUTES, TimeUnit.MINUTES)
            .setInputData(workDataOf(KEY_MODE to "INCREMENTAL", KEY_TRIGGER to trigger.name))
            .addTag(CATCHUP_WORK_NAME)
            .build()

        // KEEP discards this request while a catch-up is still enqueued or running, so the trigger
        // of a second call is lost.
        WorkManager.getInstance(context).enqueueUniqueWork(
            CATCHUP_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    // ── Full-history rebuild ──────────────────────────────────────────────────

    fun enqueueFullHistory(context: Context, configuration: SyncConfiguration) {
        val request = OneTimeWorkRequestBuilder<FullHistorySyncWorker>()
            .setConstraints(networkConstraints(configuration))
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_MINUTES, TimeUnit.MINUTES)
            .setInputData(workDataOf(KEY_MODE to "FULL_HISTORY"))
            .addTag(FULL_HISTORY_WORK_NAME)
            .build()

        // REPLACE cancels any pending or running rebuild and starts this request in its place.
        WorkManager.getInstance(context).enqueueUniqueWork(
            FULL_HISTORY_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    suspend fun isFullHistoryRunning(context: Context): Boolean = runCatching {
        WorkManager.getInstance(context)
            .getWorkInfosForUniqueWorkFlow(FULL_HISTORY_WORK_NAME)
            .first()
            .any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
    }.getOrDefault(false)

    /**
     * With wifiOnly set, any unmetered network is accepted; otherwise any connected network is
     * enough.
     */
    private fun networkConstraints(configuration: SyncConfiguration): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(
                if (configuration.wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED,
            )
            .build()
}
