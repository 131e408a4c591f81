/*
 * Checks that the manifest parser keeps usable APK entries and stores their digests in lowercase,
 * that the newest release above the installed build is picked, that entries with a bad digest or a
 * path make the manifest malformed, and that Sha256.matches compares digests regardless of letter
 * case and surrounding spaces.
 */
package fr.sytavio.lifetrack.update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApkManifestParserTest {
    /**
     * 32 repeats of "ab" give 64 hex characters, the length of a SHA-256 digest in hex.
     */
    private val sha = "ab".repeat(32)

    @Test
    fun aManifestGivesItsReleasesAndTheNewestOneAboveTheInstalledBuild() {
        val result = ApkManifestParser.parse(
            """{"schema":1,"generated_at":"2026-03-01T10:00:00Z","latest":"lifetrack-0.36.0.apk","latest_version_code":36,
               "apks":[{"file":"lifetrack-0.36.0.apk","version":"0.36.0","version_code":36,"sha256":"${sha.uppercase()}","size_bytes":1024},
                       {"file":"lifetrack-0.35.0.apk","version":"0.35.0","version_code":"35","sha256":"$sha"}]}""",
        ) as ManifestResult.Ok

        // The second entry gives version_code as the string "35" and is still kept. The next
        // assertion shows that the first entry's uppercase digest comes back in lowercase.
        assertEquals(listOf(36, 35), result.manifest.releases.map { it.versionCode })
        assertEquals(sha, result.manifest.releases.first().sha256)
        // With build 35 installed, release 36 is the newer one returned.
        assertEquals(36, UpdateVersions.newerThan(35, result.manifest)?.versionCode)
    }

    @Test
    fun entriesWithoutAUsableDigestOrWithAPathAreNotReleases() {
        val bad = """{"apks":[{"file":"a.apk","version_code":2,"sha256":"xyz"},{"file":"../b.apk","version_code":3,"sha256":"$sha"}]}"""

        // One entry has a non-hex digest and the other a parent-directory path, and the whole
        // manifest is reported malformed, as is text that is not JSON.
        assertEquals(ManifestResult.Failed(UpdateFailure.MANIFEST_MALFORMED), ApkManifestParser.parse(bad))
        assertEquals(ManifestResult.Failed(UpdateFailure.MANIFEST_MALFORMED), ApkManifestParser.parse("<html>"))
    }

    @Test
    fun aDownloadMatchesOnlyTheDigestTheManifestAnnounced() {
        val bytes = "apk bytes".toByteArray()
        val digest = Sha256.ofBytes(bytes)

        // Letter case and surrounding spaces are ignored, while a different digest or a null one
        // does not match.
        assertTrue(Sha256.matches(digest.uppercase(), " $digest "))
        assertFalse(Sha256.matches(digest, Sha256.ofBytes("other bytes".toByteArray())))
        assertFalse(Sha256.matches(digest, null))
    }
}
