package fr.sytavio.lifetrack.sync

import java.net.URI
import java.net.URISyntaxException

/**
 * Normalization and pure validation of the user configuration. Stateless to keep it trivial to
 * test.
 */
object ConfigurationValidator {

    /** Upper bound on the requested backfill window: ten years. */
    private const val MAX_HISTORY_DAYS = 10 * 365

    // Invisible characters that pasted URLs sometimes carry along.
    private const val ZERO_WIDTH_NO_BREAK_SPACE = '\uFEFF'
    private const val ZERO_WIDTH_SPACE = '\u200B'

    private val DEVICE_KEY_REGEX = Regex("^ltk_[A-Za-z0-9_-]+$")

    /**
     * Trims the URL and prepends `https://` only when no scheme is present. A trailing
     * `/api/ingest/health`, `/api/ingest` or `/api` is stripped, so the base URL is kept even when
     * the user pastes a full endpoint.
     */
    fun normalizeServerUrl(raw: String): String {
        val trimmed = raw.trim().trim(ZERO_WIDTH_NO_BREAK_SPACE, ZERO_WIDTH_SPACE)
        if (trimmed.isEmpty()) return ""
        var url = if ("://" in trimmed) trimmed else "https://$trimmed"
        url = url.trimEnd('/')
        val knownEndpoints = listOf("/api/ingest/health", "/api/ingest", "/api")
        for (endpoint in knownEndpoints) {
            if (url.endsWith(endpoint, ignoreCase = true)) {
                url = url.dropLast(endpoint.length)
                break
            }
        }
        return url.trimEnd('/')
    }

    fun validate(configuration: SyncConfiguration): List<ConfigurationProblem> =
        buildList {
            addAll(validateServerUrl(configuration.serverUrl, configuration.allowCleartext))
            addAll(validateDeviceKey(configuration.deviceKey))
            if (configuration.syncIntervalMinutes < SyncConfiguration.MIN_INTERVAL_MINUTES) {
                add(ConfigurationProblem.INTERVAL_TOO_SHORT)
            }
            if (configuration.historyDays !in 1..MAX_HISTORY_DAYS) {
                add(ConfigurationProblem.HISTORY_DAYS_OUT_OF_RANGE)
            }
        }

    fun validateServerUrl(
        url: String,
        allowCleartext: Boolean,
    ): List<ConfigurationProblem> {
        if (url.isBlank()) return listOf(ConfigurationProblem.SERVER_URL_EMPTY)
        val problems = mutableListOf<ConfigurationProblem>()
        val uri = try {
            URI(url)
        } catch (e: IllegalArgumentException) {
            return listOf(ConfigurationProblem.SERVER_URL_MALFORMED)
        } catch (e: URISyntaxException) {
            return listOf(ConfigurationProblem.SERVER_URL_MALFORMED)
        }
        val scheme = uri.scheme?.lowercase()
        val host = uri.host
        if (scheme == null || host.isNullOrBlank()) {
            problems += ConfigurationProblem.SERVER_URL_MALFORMED
        } else if (scheme !in setOf("https", "http")) {
            problems += ConfigurationProblem.SERVER_URL_UNSUPPORTED_SCHEME
        } else if (scheme == "http" && !allowCleartext) {
            problems += ConfigurationProblem.SERVER_URL_CLEARTEXT_NOT_ALLOWED
        }
        return problems
    }

    fun validateDeviceKey(key: String): List<ConfigurationProblem> =
        when {
            key.isBlank() -> listOf(ConfigurationProblem.DEVICE_KEY_EMPTY)
            !DEVICE_KEY_REGEX.matches(key.trim()) -> listOf(ConfigurationProblem.DEVICE_KEY_MALFORMED)
            else -> emptyList()
        }

    /** Full ingest endpoint derived from a normalized base URL. */
    fun ingestUrl(configuration: SyncConfiguration): String =
        configuration.serverUrl.trimEnd('/') + "/api/ingest/health"

    /** URL of the backend's health endpoint. */
    fun healthzUrl(configuration: SyncConfiguration): String =
        configuration.serverUrl.trimEnd('/') + "/api/healthz"

    fun isCleartext(configuration: SyncConfiguration): Boolean =
        configuration.serverUrl.startsWith("http://", ignoreCase = true)
}
