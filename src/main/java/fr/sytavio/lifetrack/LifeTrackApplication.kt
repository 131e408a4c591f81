package fr.sytavio.lifetrack

import android.app.Application
import android.util.Log
import fr.sytavio.lifetrack.di.ServiceLocator
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application entry point that wires up lightweight, application-scoped work.
 *
 * Services are obtained through [ServiceLocator]; on start-up the sync repository it provides
 * schedules the periodic sync.
 */
class LifeTrackApplication : Application() {

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; the handler logs
     * uncaught errors rather than letting them crash the process.
     */
    private val applicationScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
            Log.e(TAG, "Unhandled error in application scope", throwable)
        }
    )

    override fun onCreate() {
        super.onCreate()

        // Runs on Dispatchers.Default so onCreate returns without waiting for the locator or the
        // scheduling call.
        applicationScope.launch {
            val repository = ServiceLocator.syncRepository(this@LifeTrackApplication)
            repository.schedulePeriodicSync()
        }
    }

    private companion object {
        const val TAG = "LifeTrackApplication"
    }
}
