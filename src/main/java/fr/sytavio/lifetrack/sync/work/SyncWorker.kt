/*
 * Runs one incremental sync for WorkManager and maps its outcome to a WorkManager result. It reads
 * the mode from input data, works out which trigger caused the run and calls the repository
 * obtained from ServiceLocator. It then logs the outcome and asks for a retry only when the
 * failure is retryable, which reruns the request under the backoff that SyncScheduler set.
 */
package fr.sytavio.lifetrack.sync.work

import android.content.Context
import android.content.pm.ServiceInfo
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.sync.DefaultSyncRepository
import fr.sytavio.lifetrack.sync.SyncMode
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.sync.SyncPhase
import fr.sytavio.lifetrack.sync.SyncTrigger

/** Background worker executed by WorkManager (incremental, periodic, retry, manual catch-up). */
class SyncWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    /**
     * The catch-up is expedited; below Android 12 WorkManager runs expedited work as a foreground
     * service, which needs this notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = ForegroundInfo(
        SyncNotifications.FULL_HISTORY_NOTIFICATION_ID,
        SyncNotifications.fullHistory(applicationContext, SyncPhase.PREPARING, current = 0, total = 0),
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
    )

    override suspend fun doWork(): Result {
        // A missing or unrecognised mode name falls back to INCREMENTAL.
        val mode = inputData.getString(SyncScheduler.KEY_MODE)
            ?.let { name -> SyncMode.entries.firstOrNull { it.name == name } }
            ?: SyncMode.INCREMENTAL

        val repository = ServiceLocator.syncRepository(applicationContext)
        // Retry is checked first, so a retried catch-up reports RETRY rather than its own trigger.
        val trigger = when {
            runAttemptCount > 0 -> SyncTrigger.RETRY
            // Only catch-up requests carry this tag; a missing or unknown stored trigger name
            // becomes MANUAL.
            tags.contains(SyncScheduler.CATCHUP_WORK_NAME) ->
                SyncTrigger.entries.firstOrNull { it.name == inputData.getString(SyncScheduler.KEY_TRIGGER) } ?: SyncTrigger.MANUAL
            else -> SyncTrigger.PERIODIC
        }
        // Only DefaultSyncRepository receives the trigger; any other repository is called with the
        // mode alone, so the computed trigger is not passed on.
        val outcome = if (repository is DefaultSyncRepository) {
            repository.syncNow(mode, trigger = trigger)
        } else {
            repository.syncNow(mode)
        }

        return when (outcome) {
            is SyncOutcome.Success -> {
                Log.i(TAG, "sync ok: sent=${outcome.sent} queued=${outcome.stillQueued}")
                Result.success()
            }
            is SyncOutcome.Failure -> {
                Log.w(TAG, "sync failed: ${outcome.failure} (http=${outcome.httpStatus})")
                // A non-retryable failure ends the run as failed, while retry reruns it after the
                // exponential backoff.
                if (outcome.failure.isRetryable) Result.retry() else Result.failure()
            }
        }
    }

    private companion object {
        const val TAG = "SyncWorker"
    }
}
