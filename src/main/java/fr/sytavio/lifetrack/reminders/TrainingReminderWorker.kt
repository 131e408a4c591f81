/*
 * Runs TrainingReminderScheduler.rearm in the background through WorkManager, either as a daily
 * unique periodic job or as a single expedited unique job that replaces any pending one. Both
 * kinds need a connected network. Both retry with exponential backoff whenever rearm throws or
 * reports the window unreadable. Expedited runs may need the foreground notification built by
 * getForegroundInfo.
 */
package fr.sytavio.lifetrack.reminders

import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import fr.sytavio.lifetrack.R
import java.util.concurrent.TimeUnit

/**
 * Re-arms the training reminder alarms, either periodically or once on demand. A run retries when
 * the reminder window could not be read.
 */
class TrainingReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * The one-off run is expedited; below Android 12 WorkManager runs expedited work as a
     * foreground service, which needs this quiet notification on the reminders channel.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        // The channel must exist before a notification can be shown on it from Android 8 on, so it
        // is created first.
        TrainingReminderNotifications.ensureChannel(applicationContext)
        val notification = NotificationCompat.Builder(applicationContext, TrainingReminderNotifications.CHANNEL_ID)
            .setContentTitle(applicationContext.getString(R.string.training_reminder_channel_name))
            .setSmallIcon(R.drawable.ic_nav_activity)
            .setSilent(true)
            .build()
        // The ID is one above the reminder notification's ID, so this service notification and a
        // reminder never share an ID.
        return ForegroundInfo(
            TrainingReminderNotifications.NOTIFICATION_ID + 1,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
    }

    override suspend fun doWork(): Result {
        // A throw from rearm becomes null and is handled like an unreadable window.
        val outcome = runCatching { TrainingReminderScheduler.rearm(applicationContext) }.getOrNull()
        // A readable window counts as success even when some alarms failed to arm or none were
        // due.
        return if (outcome != null && outcome.read) {
            Result.success()
        } else {
            // Nothing readable yet; whatever is armed stays in place.
            Result.retry()
        }
    }

    companion object {
        const val PERIODIC_WORK_NAME = "lifetrack-training-reminders-periodic"

        const val ONCE_WORK_NAME = "lifetrack-training-reminders-once"

        /**
         * With EXPONENTIAL backoff, retries wait about 15, then 30, then 60 minutes and so on, up
         * to WorkManager's own cap.
         */
        private const val BACKOFF_MINUTES = 15L

        fun schedulePeriodic(context: Context) {
            val request = PeriodicWorkRequestBuilder<TrainingReminderWorker>(1, TimeUnit.DAYS)
                .setConstraints(constraints())
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    BACKOFF_MINUTES,
                    TimeUnit.MINUTES,
                )
                .addTag(PERIODIC_WORK_NAME)
                .build()
            // UPDATE keeps an already enqueued periodic job and its timing while applying this
            // request's settings, so repeated calls do not reset the schedule.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        fun enqueueOnce(context: Context) {
            val request = OneTimeWorkRequestBuilder<TrainingReminderWorker>()
                .setConstraints(constraints())
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    BACKOFF_MINUTES,
                    TimeUnit.MINUTES,
                )
                .addTag(ONCE_WORK_NAME)
                .build()
            // REPLACE cancels a queued or running one-off run and enqueues this one, so a burst of
            // calls ends in a single latest run.
            WorkManager.getInstance(context).enqueueUniqueWork(
                ONCE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }

        /**
         * Only the periodic job is cancelled; a one-off run already enqueued stays queued.
         */
        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(PERIODIC_WORK_NAME)
        }

        /**
         * Every run waits until a network connection is available.
         */
        private fun constraints(): Constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    }
}
