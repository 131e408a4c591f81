/*
 * Runs the app through LifeTrackAppRule against a stub server that offers version 0.36.0. One test
 * goes from the banner's retry through the download to the install step. It finishes the download
 * by hand, sends DownloadManager's completion broadcast and checks that the unknown-sources
 * settings screen is launched. The other test checks for updates from the settings card and then
 * dismisses the banner.
 */
package fr.sytavio.lifetrack.ui.update

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import fr.sytavio.lifetrack.update.completeDownload
import fr.sytavio.lifetrack.update.store.SharedPreferencesUpdateStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateBannerTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun aNewVersionIsOfferedAfterARetryDownloadedAndLeadsToTheInstallSetting() {
        // The APK is registered with version name 0.36.0, version code 36 and 4096 bytes of
        // content.
        app.server.registerApk("lifetrack-0.36.0.apk", "0.36.0", 36, ByteArray(4096) { it.toByte() })
        app.logInToJournal()
        // The launch check ran before login, against no server: retrying reaches the stub.
        app.waitForText(R.string.update_banner_retry)
        app.click(R.string.update_banner_retry)
        app.waitFor(hasText(app.string(R.string.update_banner_title, "0.36.0")))
        app.click(R.string.update_banner_download)
        app.waitFor(hasText(app.string(R.string.update_downloading, "0.36.0")))
        // The pending download's id is read from the update store the app writes to when the
        // download starts.
        val id = SharedPreferencesUpdateStore(app.context).pendingDownload()!!.downloadId
        // completeDownload marks the download with this id as finished; the broadcast then
        // notifies the app, as DownloadManager would.
        completeDownload(app.context.getSystemService(DownloadManager::class.java), id)
        app.context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // This phone may not install apps from unknown sources yet: the banner leads to that setting.
        app.waitForText(R.string.update_banner_install)
        app.click(R.string.update_banner_install)
        app.click(R.string.update_install_open_settings)
        val started = shadowOf(app.context as Application).nextStartedActivity
        // nextStartedActivity takes an intent the shadow application recorded as started; its
        // action must be ACTION_MANAGE_UNKNOWN_APP_SOURCES.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.action)
    }

    @Test
    fun theUpdateCardChecksNowAndTheBannerIsDismissed() {
        app.server.registerApk("lifetrack-0.36.0.apk", "0.36.0", 36, ByteArray(4096) { it.toByte() })
        app.logInToJournal()
        app.openSettings()
        app.click(R.string.update_check_now)
        // The available message is expected on two nodes at once.
        app.waitFor(hasText(app.string(R.string.update_check_available, "0.36.0")), count = 2)
        app.click(R.string.update_banner_dismiss)
        // Dismissing removes the banner, so its download button must disappear.
        app.waitUntilGone(R.string.update_banner_download)
    }
}
