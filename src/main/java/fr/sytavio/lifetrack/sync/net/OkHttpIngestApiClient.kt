/*
 * Sends health records to, checks the health of, and fetches stale-activity days from a server
 * whose base URL comes from each call's SyncConfiguration. Each of the three public calls first
 * refuses cleartext URLs that the configuration does not allow, then builds an OkHttp request and
 * hands it to execute. execute runs the blocking call on the IO dispatcher. A 2xx response goes to
 * the caller's decode lambda, and any other status goes to errorOf. Ingest tries the bearer token
 * first, with one renewal and retry, and then falls back to the device key. The stale query uses
 * the device key first and the bearer only when there is no key.
 */
package fr.sytavio.lifetrack.sync.net

import fr.sytavio.lifetrack.model.ApiErrorEnvelope
import fr.sytavio.lifetrack.model.IngestApi
import fr.sytavio.lifetrack.model.IngestPayload
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.IngestResponseDto
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.net.LifeTrackConnections
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.ConfigurationValidator
import fr.sytavio.lifetrack.sync.IngestApiClient
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncFailure
import java.io.IOException
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Real [IngestApiClient] backed by OkHttp.
 *
 * The base URL is user-configurable (see [SyncConfiguration]), so there is no single host. This
 * client enforces a **per-request** rule: a cleartext (`http`) URL is refused unless the user
 * explicitly enabled [SyncConfiguration.allowCleartext].
 */
class OkHttpIngestApiClient(
    private val client: OkHttpClient = defaultClient(),
    // The bearer token source; defaults to NONE.
    private val authorization: BearerAuthorization = BearerAuthorization.NONE,
) : IngestApiClient {

    /**
     * Success depends only on a 2xx status, and the response body is never read.
     */
    override suspend fun ping(configuration: SyncConfiguration): ApiResult<Unit> {
        cleartextRefusal(configuration)?.let { return it }
        val request = Request.Builder().url(ConfigurationValidator.healthzUrl(configuration)).get().build()
        return execute(request) { ApiResult.Ok(Unit) }
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException", "TooGenericExceptionThrown")
    override suspend fun ingestHealth(
        configuration: SyncConfiguration,
        records: List<IngestRecordDto>,
    ): ApiResult<IngestResponseDto> {
        cleartextRefusal(configuration)?.let { return it }
        // This throws IllegalArgumentException before any network call, and neither execute nor
        // this method catches it.
        require(records.size <= IngestApi.MAX_RECORDS_PER_REQUEST) { "batch of ${records.size} exceeds the server cap of 1000" }
        val body = lifeTrackJson.encodeToString(IngestPayload.serializer(), IngestPayload(records = records))
        val url = ConfigurationValidator.ingestUrl(configuration)
        // The body is read once. A missing body decodes as an empty string, which fails and
        // becomes PAYLOAD carrying the success status code.
        val decode: (Response) -> ApiResult<IngestResponseDto> = { response ->
            val raw = response.body?.string()
            try {
                ApiResult.Ok(
                    lifeTrackJson.decodeFromString(IngestResponseDto.serializer(), raw.orEmpty()),
                )
            } catch (error: Throwable) {
                ApiResult.Failure(
                    SyncFailure.PAYLOAD,
                    httpStatus = response.code,
                    cause = error,
                )
            }
        }

        // Bearer lane: send the access token when one is available.
        val bearer = authorization.token()
        // With no token, this whole lane is skipped and the device-key request below is the only
        // attempt.
        if (bearer != null) {
            val first = execute(ingestRequest(url, body, bearer = bearer), decode)
            if (!first.isUnauthorized()) return first
            // 401 → one bearer renewal, one retry. If the renewal yields no new token, or the
            // retry is still rejected, fall back to the device key; when this configuration has
            // none, return the original 401.
            val refreshed = authorization.renew(bearer)
            // Retrying only with a different token prevents resending a rejected one. For example,
            // if token A gets a 401 and renew(A) returns A or null, there is no retry.
            if (refreshed != null && refreshed != bearer) {
                val retry = execute(ingestRequest(url, body, bearer = refreshed), decode)
                if (!retry.isUnauthorized()) return retry
            }
            // The original 401 is returned rather than the retry's 401. The retry is only made
            // when renewal gives a different token.
            if (configuration.deviceKey.isBlank()) return first
        }

        // Device-key lane: when no bearer was available this is the only attempt at all.
        val request = ingestRequest(url, body, deviceKey = configuration.deviceKey)
        // deviceKey is never null here, so the X-API-Key header is always set.
        return execute(request, decode)
    }

    /** Builds an ingest POST: bearer header, else the device key, carrying [body]. */
    private fun ingestRequest(
        url: String,
        body: String,
        bearer: String? = null,
        deviceKey: String? = null,
    ): Request {
        val builder = Request.Builder().url(url)
        // A bearer takes precedence over a device key. When both are null, the request carries no
        // auth header.
        when {
            bearer != null -> builder.header(AUTHORIZATION_HEADER, BEARER_PREFIX + bearer)
            deviceKey != null -> builder.header("X-API-Key", deviceKey)
        }
        return builder.post(body.toRequestBody(JSON)).build()
    }

    /**
     * Only a Failure that carries a 401 status counts. Network and payload failures never trigger
     * renewal.
     */
    private fun ApiResult<*>.isUnauthorized(): Boolean =
        this is ApiResult.Failure && httpStatus == HTTP_UNAUTHORIZED

    override suspend fun activityStale(
        configuration: SyncConfiguration,
        windowDays: Int,
    ): ApiResult<List<LocalDate>> {
        cleartextRefusal(configuration)?.let { return it }
        val url = configuration.serverUrl.trimEnd('/') +
            "/api/health/activity/stale?window_days=$windowDays"

        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        val decode: (Response) -> ApiResult<List<LocalDate>> = { response ->
            val raw = response.body?.string()
            try {
                ApiResult.Ok(
                    lifeTrackJson
                        .decodeFromString(StaleActivityPlanDto.serializer(), raw.orEmpty())
                        .localDays(),
                )
            } catch (error: Throwable) {
                ApiResult.Failure(
                    SyncFailure.PAYLOAD,
                    httpStatus = response.code,
                    cause = error,
                )
            }
        }

        // Device key first: it is sent even when a bearer token is available. No key and no
        // token → no request at all.
        val builder = Request.Builder().url(url).get()
        // A blank key counts as absent, so a whitespace-only key falls through to the bearer.
        val deviceKey = configuration.deviceKey.takeIf { it.isNotBlank() }
        if (deviceKey != null) {
            builder.header("X-API-Key", deviceKey)
        } else {
            val bearer = authorization.token()
                ?: return ApiResult.Failure(SyncFailure.UNAUTHORIZED)
            builder.header(AUTHORIZATION_HEADER, BEARER_PREFIX + bearer)
        }
        return execute(builder.build(), decode)
    }

    /**
     * A null result means the request may proceed.
     */
    private fun cleartextRefusal(configuration: SyncConfiguration): ApiResult.Failure? =
        if (ConfigurationValidator.isCleartext(configuration) && !configuration.allowCleartext) {
            ApiResult.Failure(SyncFailure.CLEARTEXT_BLOCKED)
        } else null

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private suspend fun <T> execute(
        request: Request,
        onSuccess: (Response) -> ApiResult<T>,
    ): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            // use closes the response after the callback, so onSuccess and errorOf must read the
            // body inside it.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) onSuccess(response) else errorOf(response)
            }
        } catch (network: IOException) {
            ApiResult.Failure(SyncFailure.NETWORK, cause = network)
        } catch (unexpected: IllegalStateException) {
            ApiResult.Failure(SyncFailure.UNKNOWN, cause = unexpected)
        }
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun errorOf(response: Response): ApiResult.Failure {
        // An unreadable body becomes "", and JSON that is not an error envelope gives a null
        // envelope. The failure category then comes from the status code alone.
        val raw = runCatching { response.body?.string().orEmpty() }.getOrDefault("")
        val envelope = runCatching {
            lifeTrackJson.decodeFromString(ApiErrorEnvelope.serializer(), raw)
        }.getOrNull()
        return ApiResult.Failure(
            failure = SyncFailure.fromHttpStatus(response.code),
            httpStatus = response.code,
            serverCode = envelope?.error?.code,
            serverMessage = envelope?.error?.message,
        )
    }

    companion object {
        const val BEARER_PREFIX = "Bearer "
        const val AUTHORIZATION_HEADER = "Authorization"
        const val HTTP_UNAUTHORIZED = 401
        /**
         * This is the content type for every ingest POST body.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()

        // Shares the app-wide connection pool; call timeouts bound a hung request.
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectionPool(LifeTrackConnections.pool)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }
}
