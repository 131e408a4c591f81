package fr.sytavio.lifetrack.update.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import fr.sytavio.lifetrack.update.UpdateModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Réception de fin de téléchargement (`DOWNLOAD_COMPLETE`) → vérification d'APK auprès du
 * [fr.sytavio.lifetrack.update.UpdateRepository].
 */
class UpdateDownloadReceiver : BroadcastReceiver() {

    private companion object {
        private const val TAG = "UpdateDownload"

        private const val INVALID_ID = -1L
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, INVALID_ID)
        // Without an id, the broadcast cannot be matched to a download.
        if (downloadId == INVALID_ID) return

        // goAsync() garde le receiver en vie jusqu'à la fin de la vérification.
        val appContext = context.applicationContext
        val pending = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                UpdateModule.updateRepository(appContext).onDownloadFinished(downloadId)
            } catch (error: Exception) {
                // Un échec de vérification est journalisé, sans faire planter le receiver.
                Log.e(TAG, "Update verification failed", error)
            } finally {
                // This must run on every path, including failure, or the broadcast stays pending
                // until the system times it out.
                pending.finish()
            }
        }
    }
}
