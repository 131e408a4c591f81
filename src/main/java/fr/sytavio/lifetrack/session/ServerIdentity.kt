package fr.sytavio.lifetrack.session

import java.net.URI
import java.util.Locale

/**
 * The server's identity, as [SessionGuard] compares them: scheme and host in lowercase,
 * and the explicit port, or the scheme's default one when it is absent.
 *
 * Comparing the raw strings would be too strict: `https://server` and `HTTPS://SERVER/api` name
 * the same server here, as the path is not part of the identity.
 */
object ServerIdentity {

    private const val HTTPS_PORT = 443
    private const val HTTP_PORT = 80

    /** The server identity of [url], or null when there is no server to identify. */
    fun of(url: String?): String? {
        // A null, empty or whitespace-only URL has no server to identify.
        val cleaned = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // The URI constructor throws on malformed input; this turns that into null instead of an
        // exception.
        val uri = runCatching { URI(cleaned) }.getOrNull() ?: return null

        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase()?.takeIf { it.isNotBlank() } ?: return null

        val port = when {
            uri.port > 0 -> uri.port
            scheme == "https" -> HTTPS_PORT
            scheme == "http" -> HTTP_PORT
            else -> return null
        }

        return "$scheme://$host:$port"
    }

    /** Whether [first] and [second] designate the same server. */
    fun sameServer(first: String?, second: String?): Boolean {
        val a = of(first) ?: return false
        val b = of(second) ?: return false
        return a == b
    }
}
