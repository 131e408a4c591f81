package fr.sytavio.lifetrack.sync.work

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.sync.SyncTrigger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Re-arms the periodic sync after a reboot or an update of the app.
 *
 * The receiver never processes data itself: it only hands off to the
 * repository, which schedules the periodic job.
 */
public class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "Received ${intent.action}, re-arming periodic sync")

        // goAsync extends the broadcast's lifetime past onReceive's return so
        // the coroutine below is allowed to finish the work.
        val pendingResult = goAsync()
        // The receiver's own context is only valid during onReceive, so the coroutine, which
        // outlives that call, holds the application context instead.
        val appContext = context.applicationContext

        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                val trigger = if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) SyncTrigger.APP_UPDATED else SyncTrigger.BOOT
                ServiceLocator.syncRepository(appContext).schedulePeriodicSync(trigger)
            } catch (error: Throwable) {
                Log.e(TAG, "Failed to re-arm periodic sync", error)
            } finally {
                // Runs on success and on failure alike; without it the broadcast stays pending
                // until the system times it out.
                pendingResult.finish()
            }
        }
    }

    private companion object {
        const val TAG = "BootCompletedReceiver"
    }
}
