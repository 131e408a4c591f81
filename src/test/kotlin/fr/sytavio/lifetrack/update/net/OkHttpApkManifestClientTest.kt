/*
 * Checks that OkHttpApkManifestClient fetches and parses a LifeTrackStubServer manifest. It also
 * checks that a missing manifest, a blocked cleartext URL and an unreachable server each map to
 * their own UpdateFailure.
 */
package fr.sytavio.lifetrack.update.net

import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.update.ManifestResult
import fr.sytavio.lifetrack.update.Sha256
import fr.sytavio.lifetrack.update.UpdateFailure
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class OkHttpApkManifestClientTest {
    /**
     * Each test instance starts its own server on construction, and stop() shuts it after each
     * test.
     */
    private val server = LifeTrackStubServer().start()
    private val client = OkHttpApkManifestClient()

    @After fun stop() = server.stop()

    @Test
    fun theServersManifestIsFetchedAndParsed() = runBlocking {
        val apk = "the new build".toByteArray()
        server.registerApk("lifetrack-0.36.0.apk", "0.36.0", 36, apk)

        // A trailing slash on the base URL is accepted.
        val manifest = (client.fetch(server.url + "/", allowCleartext = true) as ManifestResult.Ok).manifest

        assertEquals(36, manifest.latestVersionCode)
        // The digest and size announced for the release match the registered bytes.
        assertEquals(Sha256.ofBytes(apk), manifest.releases.single().sha256)
        assertEquals(apk.size.toLong(), manifest.releases.single().sizeBytes)
    }

    @Test
    fun noManifestAndCleartextAndNoServerEachGiveTheirFailure() = runBlocking {
        // No APK is registered in this test, so the manifest is missing.
        assertEquals(ManifestResult.Failed(UpdateFailure.MANIFEST_MISSING), client.fetch(server.url, allowCleartext = true))
        // The server's URL is plain HTTP, so the same request without allowCleartext is refused
        // before any fetch.
        assertEquals(ManifestResult.Failed(UpdateFailure.CLEARTEXT_BLOCKED), client.fetch(server.url, allowCleartext = false))
        // The URL is kept and the server stopped, so the fetch fails with a network error.
        val gone = server.url.also { server.stop() }
        assertEquals(ManifestResult.Failed(UpdateFailure.NETWORK), client.fetch(gone, allowCleartext = true))
    }
}
