/*
 * Checks that ApkInstaller hands a downloaded APK to the package installer as a FileProvider
 * content URI with a read grant. It also checks what it reports when installs from unknown sources
 * are not allowed and when the file is gone. Before an install, each path that goes through
 * FileProvider calls forgetFileProviderRoots, because Robolectric gives each test new app
 * directories.
 */
package fr.sytavio.lifetrack.update.install

import android.app.Application
import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every test
 * fresh app directories: forget them so the provider reads this test's `@xml/file_paths` again.
 */
internal fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

@RunWith(RobolectricTestRunner::class)
class ApkInstallerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The file is created in the app's external Downloads folder with a few bytes, so it exists
     * when install() looks for it.
     */
    private val apk = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lifetrack-0.36.0.apk")
        .apply { parentFile!!.mkdirs(); writeBytes("apk".toByteArray()) }

    @Test
    fun theDownloadedApkGoesToThePackageInstallerThroughTheFileProvider() {
        forgetFileProviderRoots()
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)

        // Installs from this app are allowed above, so the installer reports READY.
        assertEquals(InstallReadiness.READY, ApkInstaller.installState(context))
        assertEquals(InstallLaunch.STARTED, ApkInstaller.install(context, apk.path))

        // nextStartedActivity is deprecated in Robolectric's shadow but still returns the last
        // started intent.
        @Suppress("DEPRECATION")
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.action)
        // A content URI under the app's own FileProvider authority, with a read grant, lets the
        // installer open the file without a raw file path.
        assertEquals("content", started.data!!.scheme)
        assertEquals("fr.sytavio.lifetrack.fileprovider", started.data!!.authority)
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun installsFromThisAppNotAllowedYetOrAFileGoneAreReported() {
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        // When installs from this app are not permitted, installState asks for the unknown-sources
        // setting, and opening that settings screen returns true.
        assertEquals(InstallReadiness.NEEDS_UNKNOWN_SOURCES, ApkInstaller.installState(context))
        assertTrue(ApkInstaller.openUnknownSourcesSettings(context))

        apk.delete()
        // The deleted file is reported as FILE_MISSING instead of launching the installer.
        assertEquals(InstallLaunch.FILE_MISSING, ApkInstaller.install(context, apk.path))
    }
}
