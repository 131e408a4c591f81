/*
 * On each broadcast it receives, arms the recurring reminder job and then a one-off run through
 * TrainingReminderWorker. An exception from either call is caught and logged.
 */
package fr.sytavio.lifetrack.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Re-schedules the training reminders after a reboot. A failure is logged and otherwise ignored.
 */
class TrainingReminderBootReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        Log.i(TAG, "Received ${intent.action}, re-arming training reminders")
        // The application context outlives this short-lived receiver, so the worker calls get a
        // long-lived context.
        val appContext = context.applicationContext
        runCatching {
            TrainingReminderWorker.schedulePeriodic(appContext)
            TrainingReminderWorker.enqueueOnce(appContext)
        }.onFailure { Log.e(TAG, "Failed to re-arm training reminders", it) }
    }

    private companion object {
        const val TAG = "TrainingReminders"
    }
}
