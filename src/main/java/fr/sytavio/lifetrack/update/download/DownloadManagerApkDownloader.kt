/*
 * Downloads APK files with Android's DownloadManager into the app's external Downloads folder, and
 * reports their progress, final path and SHA-256. enqueue deletes any file with the same name,
 * builds the request and returns the system's download id, or null. status and localPath read the
 * single row for that id through query. query turns a missing manager, a missing row or any
 * exception into null. sha256 hashes the file on the IO dispatcher, and remove and delete discard
 * their own failures.
 */
package fr.sytavio.lifetrack.update.download

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import fr.sytavio.lifetrack.update.ApkDownloader
import fr.sytavio.lifetrack.update.ApkFileDigest
import fr.sytavio.lifetrack.update.DownloadStatus
import fr.sytavio.lifetrack.update.Sha256
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [ApkDownloader] + calcul de SHA-256, adossés au [DownloadManager] Android.
 *
 * Les APK atterrissent dans le répertoire externe privé de l'app (`Android/data/<appId>/files/
 * Downloads`).
 */
@Suppress("LongParameterList")
internal class DownloadManagerApkDownloader(context: Context) : ApkDownloader, ApkFileDigest {

    /**
     * Only the application context is kept, so a shorter-lived context passed to the constructor
     * is not retained.
     */
    private val context = context.applicationContext

    /**
     * The service is looked up again on every access. It is null when unavailable, which callers
     * turn into a null result or a no-op.
     */
    private val manager: DownloadManager?
        get() = ContextCompat.getSystemService(context, DownloadManager::class.java)

    override fun enqueue(
        url: String,
        fileName: String,
        title: String,
        description: String,
    ): Long? {
        val downloadManager = manager ?: return null
        // Supprime un éventuel fichier précédent du même nom avant de relancer.
        destination(fileName)?.delete()
        return try {
            val request = DownloadManager
                .Request(toUri(url))
                .setTitle(title)
                .setDescription(description)
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE,
                )
                .setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName,
                )
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false)
                .setMimeType(APK_MIME)
            // The returned id is the handle that status, localPath and remove later take.
            downloadManager.enqueue(request)
        } catch (error: IllegalArgumentException) {
            // Both rejection paths log the error and return null, the same result as a missing
            // manager.
            Log.e(TAG, "Download refused for $fileName", error)
            null
        } catch (error: SecurityException) {
            Log.e(TAG, "Download not permitted for $fileName", error)
            null
        }
    }

    override fun status(downloadId: Long): DownloadStatus =
        query(downloadId) { cursor ->
            when (cursor.int(DownloadManager.COLUMN_STATUS)) {
                DownloadManager.STATUS_PENDING -> DownloadStatus.Pending
                // Paused downloads count as running. A total size of -1 (not yet known) is raised
                // to 0, so 2048 bytes fetched of an unknown size gives Running(2048, 0).
                DownloadManager.STATUS_RUNNING,
                DownloadManager.STATUS_PAUSED,
                -> DownloadStatus.Running(
                    cursor.long(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR),
                    cursor.long(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        .coerceAtLeast(0),
                )
                DownloadManager.STATUS_SUCCESSFUL -> DownloadStatus.Successful
                DownloadManager.STATUS_FAILED -> DownloadStatus.Failed
                else -> DownloadStatus.Unknown
            }
        } ?: DownloadStatus.Unknown

    /**
     * A path exists only after a successful download. A missing URI column or a parse failure
     * gives null rather than an exception.
     */
    override fun localPath(downloadId: Long): String? =
        query(downloadId) { cursor ->
            if (cursor.int(DownloadManager.COLUMN_STATUS)
                != DownloadManager.STATUS_SUCCESSFUL
            ) {
                return@query null
            }
            val uri = cursor.string(DownloadManager.COLUMN_LOCAL_URI) ?: return@query null
            runCatching { Uri.parse(uri).path }.getOrNull()
        }

    override fun remove(downloadId: Long) {
        // A missing manager or a failed removal is silently ignored.
        runCatching { manager?.remove(downloadId) }
    }

    /**
     * Hashing reads the whole file, so it runs on the IO dispatcher instead of the caller's
     * thread.
     */
    override suspend fun sha256(path: String): String? = withContext(Dispatchers.IO) {
        Sha256.ofFile(File(path))
    }

    override fun delete(path: String) {
        runCatching { File(path).delete() }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the stale-file
     * cleanup is then skipped.
     */
    private fun destination(fileName: String): File? {
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: return null
        return File(directory, fileName)
    }

    /** null et non exception : sans gestionnaire, sans entrée ou en cas d'erreur de requête. */
    private fun <T> query(
        downloadId: Long,
        read: (Cursor) -> T,
    ): T? {
        val downloadManager = manager ?: return null
        return try {
            val cursor = downloadManager.query(
                DownloadManager.Query().setFilterById(downloadId),
            ) ?: return null
            // use closes the cursor even if read throws. An empty cursor, meaning an unknown id,
            // yields null.
            cursor.use { if (it.moveToFirst()) read(it) else null }
        } catch (error: Exception) {
            // Quelle que soit l'erreur : "on ne sait pas".
            Log.e(TAG, "Download query failed for $downloadId", error)
            null
        }
    }

    /**
     * A missing column gives -1, which matches no STATUS_ constant, so status maps it to Unknown
     * and localPath returns null.
     */
    private fun Cursor.int(column: String): Int {
        val index = getColumnIndex(column)
        return if (index >= 0) getInt(index) else -1
    }

    private fun Cursor.long(column: String): Long {
        val index = getColumnIndex(column)
        return if (index >= 0) getLong(index) else -1L
    }

    private fun Cursor.string(column: String): String? {
        val index = getColumnIndex(column)
        return if (index >= 0) getString(index) else null
    }

    private fun toUri(value: String): Uri = Uri.parse(value)

    private companion object {
        const val TAG = "ApkDownloader"
        const val APK_MIME = "application/vnd.android.package-archive"
    }
}
