package fr.sytavio.lifetrack.update.install

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import fr.sytavio.lifetrack.BuildConfig
import java.io.File

/**
 * Hands a verified APK to the system. The file lives in the app's external files dir and is shared
 * through the FileProvider declared in the manifest (`@xml/file_paths`), never as a file:// URI.
 * Each `open…` returns false when no app could take the intent.
 */
object ApkInstaller {
    /** Authority of the app's FileProvider, as declared in the manifest. */
    const val AUTHORITY: String = "${BuildConfig.APPLICATION_ID}.fileprovider"

    private const val TAG = "ApkInstaller"
    private const val APK_MIME = "application/vnd.android.package-archive"

    fun installState(context: Context): InstallReadiness =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()
        ) {
            InstallReadiness.NEEDS_UNKNOWN_SOURCES
        } else {
            InstallReadiness.READY
        }

    /** Opens the package installer on the APK at [path]. */
    @Suppress("DEPRECATION") // ACTION_INSTALL_PACKAGE still opens the system installer.
    fun install(context: Context, path: String): InstallLaunch {
        val uri = contentUri(context, path) ?: return InstallLaunch.FILE_MISSING
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            .setDataAndType(uri, APK_MIME)
            .putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        return if (start(context, intent)) InstallLaunch.STARTED else InstallLaunch.NO_INSTALLER
    }

    /** The system page where the user allows installs from this app. */
    fun openUnknownSourcesSettings(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        return start(
            context,
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")),
        )
    }

    /** Offers the APK to any app that opens such files (file managers, other installers). */
    fun openDownloadedFile(context: Context, path: String): Boolean {
        val uri = contentUri(context, path) ?: return false
        return start(context, Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_MIME))
    }

    /** Opens [url] (the server's downloads page) in a browser. */
    fun openDownloadUrl(context: Context, url: String): Boolean =
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** The FileProvider URI of [path], or null when the file is gone or outside the shared paths. */
    private fun contentUri(context: Context, path: String): Uri? {
        val file = File(path)
        if (!file.isFile) return null
        return try {
            FileProvider.getUriForFile(context, AUTHORITY, file)
        } catch (outside: IllegalArgumentException) {
            Log.w(TAG, "Not shareable through $AUTHORITY: $path", outside)
            null
        }
    }

    private fun start(context: Context, intent: Intent): Boolean = try {
        context.startActivity(
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
        true
    } catch (missing: ActivityNotFoundException) {
        Log.w(TAG, "No activity for ${intent.action}", missing)
        false
    }
}
