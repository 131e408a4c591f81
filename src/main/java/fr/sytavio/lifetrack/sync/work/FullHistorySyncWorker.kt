package fr.sytavio.lifetrack.sync.work

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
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

/**
 * One-off worker that runs a full-history import.
 *
 * It uses WorkManager's foreground support: it shows a visible notification
 * while the import runs.
 *
 * It is deliberately thin:
 *  - resolve the repository,
 *  - run a full-history sync,
 *  - map the outcome onto a [Result].
 */
public class FullHistorySyncWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    /**
     * Foreground info WorkManager uses when this worker runs in the foreground.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = foregroundInfo(SyncPhase.PREPARING, 0, 0)

    override suspend fun doWork(): Result {
        // Promote ourselves to the foreground right away; a failure to do so is
        // logged and the job continues in the background.
        promoteToForeground(SyncPhase.PREPARING, current = 0, total = 0)

        val repository = ServiceLocator.syncRepository(applicationContext)

        // The smart cast gives access to the two-argument overload, so this run is tagged as a
        // MANUAL trigger.
        val outcome = if (repository is DefaultSyncRepository) {
            repository.syncNow(SyncMode.FULL_HISTORY, SyncTrigger.MANUAL)
        } else {
            // Other repository implementations only offer the mode-only variant.
            repository.syncNow(SyncMode.FULL_HISTORY)
        }

        // There is no else branch, so a new SyncOutcome subtype will not compile here until it is
        // mapped.
        return when (outcome) {
            is SyncOutcome.Success -> {
                Log.i(TAG, "full import ok: sent=${outcome.sent} queued=${outcome.stillQueued}")
                Result.success()
            }
            is SyncOutcome.Failure -> {
                Log.w(TAG, "full import failed: ${outcome.failure}")
                // Retryable failures let WorkManager reschedule with its backoff. Any other
                // failure ends this work request for good.
                if (outcome.failure.isRetryable) Result.retry() else Result.failure()
            }
        }
    }

    /**
     * Upgrades this worker to a foreground one. Logs (but does not rethrow) any
     * failure: losing the notification is acceptable, losing the whole job is not.
     */
    private suspend fun promoteToForeground(phase: SyncPhase, current: Int, total: Int) {
        try {
            // setForeground can throw, for example when the system refuses to start a foreground
            // service from the background.
            setForeground(foregroundInfo(phase, current, total))
        } catch (error: Throwable) {
            Log.w(TAG, "Could not run in the foreground, continuing in background", error)
        }
    }

    private fun foregroundInfo(phase: SyncPhase, current: Int, total: Int): ForegroundInfo {
        val notification = SyncNotifications.fullHistory(
            context = applicationContext,
            phase = phase,
            current = current,
            total = total,
        )
        // The constructor that takes a service type exists only from API 29, so older releases get
        // the two-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                SyncNotifications.FULL_HISTORY_NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(SyncNotifications.FULL_HISTORY_NOTIFICATION_ID, notification)
        }
    }

    private companion object {
        const val TAG = "FullHistorySyncWorker"
    }
}
