/*
 * Runs the update flow under Robolectric against a LifeTrackStubServer. The first test goes from a
 * check, through the posted notification, a download completed by the completeDownload helper and
 * the system broadcast, to digest verification, the Ready phase and a started install. The second
 * test builds DefaultUpdateRepository by hand with a movable clock to show the spacing of launch
 * checks. It also shows that a download whose bytes differ from the announced digest ends in
 * CHECKSUM_MISMATCH and clears the stored pending download.
 */
package fr.sytavio.lifetrack.update

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.data.auth.store.EncryptedCredentialStore
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import fr.sytavio.lifetrack.update.download.DownloadManagerApkDownloader
import fr.sytavio.lifetrack.update.install.ApkInstaller
import fr.sytavio.lifetrack.update.install.InstallLaunch
import fr.sytavio.lifetrack.update.install.forgetFileProviderRoots
import fr.sytavio.lifetrack.update.net.OkHttpApkManifestClient
import fr.sytavio.lifetrack.update.store.SharedPreferencesUpdateStore
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays the system's part: fetches the requested URL into the requested file, then reports it done. */
internal fun completeDownload(downloads: DownloadManager, id: Long, bytes: ByteArray? = null) {
    // The shadow of the request enqueued under this id holds the destination and the source URI
    // the repository gave DownloadManager.
    val request = shadowOf(shadowOf(downloads).getRequest(id))
    // Robolectric's DownloadManager writes nothing, so the folder is created here. With no bytes
    // given, the file is filled from the request's URL, which is the server's copy of the APK.
    File(request.destination.path!!).apply { parentFile!!.mkdirs() }
        .writeBytes(bytes ?: URL(request.uri.toString()).readBytes())
    // Without this status, the repository's query for the download would not see it as finished.
    request.status = DownloadManager.STATUS_SUCCESSFUL
}

@RunWith(RobolectricTestRunner::class)
class UpdateRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each test instance starts its own server on construction, and tearDown stops it.
     */
    private val server = LifeTrackStubServer().start()
    /**
     * The first test expects these bytes, fetched back from the server, to pass digest
     * verification.
     */
    private val apk = "LifeTrack 99".toByteArray()

    @Before fun setUp() = runBlocking {
        // Lets the encrypted stores create their master keys under Robolectric.
        FakeAndroidKeyStore.install()
        // The first test expects exactly one notification to be posted, which needs this
        // permission.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        server.registerApk("lifetrack-99.0.0.apk", "99.0.0", 9900, apk)
        // The update server is the sync server when no account is signed in.
        EncryptedConfigurationStore(context).write(SyncConfiguration(server.url, "ltk_device", allowCleartext = true))
        // Reset here and in tearDown so no repository override carries from one test to the next.
        UpdateModule.overrideRepository(null)
    }

    @After fun tearDown() {
        UpdateModule.overrideRepository(null)
        server.stop()
    }

    @Test
    fun anUpdateIsFoundNotifiedDownloadedVerifiedAndHandedToTheInstaller() = runBlocking {
        val updates = UpdateModule.updateRepository(context)

        // Version code 9900 is expected to be above the build under test, so the check reports
        // release 99.0.0 as available.
        val release = (updates.checkNow() as UpdateCheck.Available).release
        assertEquals("99.0.0", release.version)
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("fr.sytavio.lifetrack.action.SHOW_UPDATE", shadowOf(notification.contentIntent).savedIntent.action)

        updates.download(release)
        // The download id is read back from the update store, where download() records it as the
        // pending download.
        val id = SharedPreferencesUpdateStore(context).pendingDownload()!!.downloadId
        completeDownload(context.getSystemService(DownloadManager::class.java), id)
        // The broadcast the system would send, and idling the main looper lets the registered
        // receiver handle it.
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 5_000
        // The Ready phase is reached asynchronously after the broadcast, so the state is polled
        // every 20 ms for at most 5 seconds.
        while (updates.state.value.phase !is UpdatePhase.Ready && System.currentTimeMillis() < deadline) Thread.sleep(20)

        val ready = updates.state.value.phase as UpdatePhase.Ready
        // Allowing installs from this app and clearing FileProvider's cached roots let the install
        // reach STARTED.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        forgetFileProviderRoots()
        assertEquals(InstallLaunch.STARTED, ApkInstaller.install(context, ready.localPath))

        updates.dismiss()
        // After dismiss the banner is no longer shown.
        assertTrue(!updates.state.value.showBanner)
    }

    @Test
    fun aDownloadWhoseDigestDiffersIsThrownAwayAndAutomaticChecksKeepToTheirBudget() = runBlocking {
        // The clock the repository reads through its now lambda, moved by hand below.
        var now = Instant.parse("2026-03-02T08:00:00Z")
        val downloader = DownloadManagerApkDownloader(context)
        // The installed build is fixed at 35, so release 9900 is newer. The same downloader serves
        // as both the download source and the digest source.
        val updates = DefaultUpdateRepository(
            servers = StoredUpdateServerSource(EncryptedCredentialStore(context), EncryptedConfigurationStore(context), ""),
            manifests = OkHttpApkManifestClient(),
            store = SharedPreferencesUpdateStore(context),
            downloads = downloader,
            digests = downloader,
            notifier = AndroidUpdateNotifier(context),
            installedVersionCode = 35,
            installedVersion = "0.35.0",
            now = { now },
        )

        val release = (updates.checkOnLaunch() as UpdateCheck.Available).release
        now += Duration.ofHours(23)
        // A second launch check 23 hours after the first is skipped, and one at 24 hours runs
        // again.
        assertEquals(UpdateCheck.Skipped, updates.checkOnLaunch())
        now += Duration.ofHours(1)
        assertTrue(updates.checkOnLaunch() is UpdateCheck.Available)

        updates.download(release)
        val id = SharedPreferencesUpdateStore(context).pendingDownload()!!.downloadId
        // The file gets other bytes than the server's, so its digest cannot match the manifest's.
        completeDownload(context.getSystemService(DownloadManager::class.java), id, "tampered".toByteArray())
        // Called directly instead of through the broadcast, so the result can be read at once.
        updates.onDownloadFinished(id)

        assertEquals(UpdateFailure.CHECKSUM_MISMATCH, (updates.state.value.phase as UpdatePhase.Failed).failure)
        // The failed verification also clears the pending download from the store.
        assertEquals(null, SharedPreferencesUpdateStore(context).pendingDownload())
    }
}
