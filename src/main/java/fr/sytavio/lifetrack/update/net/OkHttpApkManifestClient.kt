/*
 * Fetches a server's update manifest and turns every outcome into a ManifestResult instead of an
 * exception: a refused cleartext URL, an unparseable URL, a 404, another HTTP error or an I/O
 * error each map to an UpdateFailure. fetch checks the scheme, builds the request, then runs the
 * blocking call on the IO dispatcher and passes a successful body to ApkManifestParser. The
 * OkHttpClient is injectable, and defaultClient in the companion builds the one used otherwise.
 */
package fr.sytavio.lifetrack.update.net

import fr.sytavio.lifetrack.net.LifeTrackConnections
import fr.sytavio.lifetrack.update.ApkManifestClient
import fr.sytavio.lifetrack.update.ApkManifestParser
import fr.sytavio.lifetrack.update.ManifestResult
import fr.sytavio.lifetrack.update.UpdateApi
import fr.sytavio.lifetrack.update.UpdateFailure
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [ApkManifestClient] over OkHttp: GET `{server}/downloads/apk-manifest.json`, without
 * authentication. A cleartext (`http`) server is refused unless [fetch] is told it is allowed.
 */
class OkHttpApkManifestClient(
    private val client: OkHttpClient = defaultClient(),
) : ApkManifestClient {

    override suspend fun fetch(serverUrl: String, allowCleartext: Boolean): ManifestResult {
        if (serverUrl.startsWith("http://", ignoreCase = true) && !allowCleartext) {
            return ManifestResult.Failed(UpdateFailure.CLEARTEXT_BLOCKED)
        }
        val request = try {
            Request.Builder().url(UpdateApi.manifestUrl(serverUrl)).get().build()
        } catch (malformed: IllegalArgumentException) {
            // Not an http(s) URL OkHttp can use.
            return ManifestResult.Failed(UpdateFailure.NOT_CONFIGURED)
        }
        // execute() blocks its thread, so the call is moved to Dispatchers.IO and the caller's
        // dispatcher is never blocked.
        return withContext(Dispatchers.IO) {
            try {
                // use closes the response on every branch, including the 404 and error branches
                // that never read the body.
                client.newCall(request).execute().use { response ->
                    when {
                        // The 404 test comes before isSuccessful so a missing manifest gets its
                        // own failure. Any other non-2xx code, for example 500, falls to NETWORK.
                        // A null body on success becomes an empty string, and the parser's result
                        // is returned.
                        response.code == HTTP_NOT_FOUND -> ManifestResult.Failed(UpdateFailure.MANIFEST_MISSING)
                        !response.isSuccessful -> ManifestResult.Failed(UpdateFailure.NETWORK)
                        else -> ApkManifestParser.parse(response.body?.string().orEmpty())
                    }
                }
            } catch (network: IOException) {
                // Refused connections and timeouts past the 10 s connect or 15 s read limit
                // surface as IOException and land here. No other exception type is caught.
                ManifestResult.Failed(UpdateFailure.NETWORK)
            }
        }
    }

    companion object {
        const val HTTP_NOT_FOUND = 404

        // Shares the app-wide connection pool; call timeouts bound a hung request.
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectionPool(LifeTrackConnections.pool)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}
