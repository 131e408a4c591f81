package fr.sytavio.lifetrack.data.net

import fr.sytavio.lifetrack.model.ApiErrorEnvelope
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.net.LifeTrackConnections
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * [LifeTrackApiClient] backed by OkHttp over the shared [LifeTrackConnections] pool.
 *
 * It is the only place that builds requests: it applies the auth header (`Authorization:
 * Bearer` for a session JWT, `X-API-Key` for a device key when the caller allows it), refuses
 * cleartext (`http://`) base URLs unless the session allows them, and maps the API's error
 * envelope + HTTP statuses onto [ApiResult] ([SyncFailure.fromHttpStatus]). A Bearer session
 * that is rejected (401) triggers one renewal + retry.
 *
 * The base URL / credential come fresh from [sessions] on every call, so a session holding only
 * a device key still resolves to an `X-API-Key` header. All I/O runs on [Dispatchers.IO].
 */
class OkHttpLifeTrackApiClient(
    private val sessions: SessionProvider,
    private val client: OkHttpClient = defaultClient(),
) : LifeTrackApiClient {

    override suspend fun get(path: String, query: Map<String, String>, auth: AuthMode): ApiResult<String> =
        call(Call(HttpMethod.GET, path, query = query, auth = auth)) { it.bodyString() }

    override suspend fun post(
        path: String,
        body: String,
        auth: AuthMode,
        headers: Map<String, String>,
    ): ApiResult<String> =
        call(Call(HttpMethod.POST, path, body = body, headers = headers, auth = auth)) { it.bodyString() }

    override suspend fun patch(path: String, body: String, auth: AuthMode): ApiResult<String> =
        call(Call(HttpMethod.PATCH, path, body = body, auth = auth)) { it.bodyString() }

    override suspend fun put(path: String, body: String, auth: AuthMode): ApiResult<String> =
        call(Call(HttpMethod.PUT, path, body = body, auth = auth)) { it.bodyString() }

    /**
     * The response body is kept: some deletions report what they undid.
     */
    override suspend fun delete(path: String, query: Map<String, String>, auth: AuthMode): ApiResult<String> =
        call(Call(HttpMethod.DELETE, path, query = query, auth = auth)) { it.bodyString() }

    /**
     * Resolves credentials, runs the request, and — exactly once — renews a rejected Bearer
     * session (401) and replays.
     */
    private suspend fun <T> call(spec: Call, onSuccess: (Response) -> ApiResult<T>): ApiResult<T> {
        val session = sessions.current()
            ?: return ApiResult.Failure(SyncFailure.NOT_CONFIGURED)
        if (session.baseUrl.startsWith("http://", ignoreCase = true) && !session.allowCleartext) {
            return ApiResult.Failure(SyncFailure.CLEARTEXT_BLOCKED)
        }
        // With a device key present, a missing credential means a JWT_ONLY call without a token,
        // so it is reported as UNAUTHORIZED rather than NOT_CONFIGURED.
        val credential = credentialFor(spec.auth, session)
            ?: return ApiResult.Failure(
                if (session.hasDeviceKey) SyncFailure.UNAUTHORIZED else SyncFailure.NOT_CONFIGURED,
            )
        val request = build(spec, session.baseUrl, credential) ?: return ApiResult.Failure(SyncFailure.UNKNOWN)

        val first = execute(request, onSuccess)
        // Any non-401 outcome, success or other failure, is returned unchanged. Only a 401 can
        // lead to a second request.
        if (!isUnauthorized(first)) return first
        // Only a Bearer credential renews; a device key has nothing to exchange.
        val bearer = credential as? Credential.Bearer ?: return first
        // Single retry with a renewed token.
        val renewed = sessions.renew(bearer.token) ?: return first
        val renewedToken = renewed.token
        // A renewal without a usable token leaves the original 401 as the result.
        if (renewedToken.isNullOrBlank()) return first
        // A renewal that returns the same token would only get the same 401 again, so the first
        // result is kept.
        if (renewedToken == bearer.token) return first // nothing changed — avoid a pointless loop
        // The retry targets the renewed session's base URL, which may differ from the first
        // request's, and always signs with Bearer.
        val retry = build(spec, renewed.baseUrl, Credential.Bearer(renewedToken)) ?: return first
        return execute(retry, onSuccess)
    }

    /** The credential to sign with, or null when the request cannot be authenticated. */
    private fun credentialFor(auth: AuthMode, session: ApiSession): Credential? = when {
        // A token always wins, even when the call allows a device key. The `!!` relies on
        // `hasToken` meaning `token` is non-null.
        session.hasToken -> Credential.Bearer(session.token!!)
        auth == AuthMode.JWT_OR_DEVICE_KEY && session.hasDeviceKey -> Credential.DeviceKey(session.deviceKey!!)
        else -> null // JWT_ONLY without a token, or no credentials at all
    }

    /** Builds the OkHttp [Request] for [spec] against [base], or null if the URL is malformed. */
    private fun build(spec: Call, base: String, credential: Credential): Request? {
        // Trailing slashes on the base are dropped, so the path is expected to start with "/". For
        // example, base "…/api/" and path "/items" give "…/api/items".
        val url = "${base.trimEnd('/')}${spec.path}".toHttpUrlOrNull() ?: return null
        val urlBuilder = url.newBuilder()
        // Values are URL-encoded by OkHttp and appended after any query already present in the
        // path.
        spec.query.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }

        // Caller headers are applied after the auth header with `header()`, which replaces, so a
        // caller-supplied "Authorization" overrides the credential.
        val builder = Request.Builder()
            .url(urlBuilder.build())
            .apply {
                when (credential) {
                    is Credential.Bearer -> header("Authorization", "Bearer ${credential.token}")
                    is Credential.DeviceKey -> header("X-API-Key", credential.key)
                }
            }
            .apply { spec.headers.forEach { (k, v) -> header(k, v) } }

        // GET and DELETE ignore any body. The other methods get EMPTY_BODY when the body is null.
        val requestBody = spec.body?.toRequestBody(JSON)
        when (spec.method) {
            HttpMethod.GET -> builder.get()
            HttpMethod.POST -> builder.post(requestBody ?: EMPTY_BODY)
            HttpMethod.PATCH -> builder.patch(requestBody ?: EMPTY_BODY)
            HttpMethod.PUT -> builder.put(requestBody ?: EMPTY_BODY)
            HttpMethod.DELETE -> builder.delete()
        }
        return builder.build()
    }

    /** True when [result] is a failure with HTTP status 401. */
    private fun isUnauthorized(result: ApiResult<*>): Boolean =
        result is ApiResult.Failure && result.httpStatus == HTTP_UNAUTHORIZED

    /** Runs [request] off the main thread, mapping I/O + HTTP results onto [ApiResult]. */
    private suspend fun <T> execute(request: Request, onSuccess: (Response) -> ApiResult<T>): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                // `use` closes the response when the block ends, so `onSuccess` must read the body
                // inside it.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) onSuccess(response) else errorOf(response)
                }
            } catch (e: IOException) {
                // Timeouts from the configured limits arrive here as IOException and count as
                // NETWORK.
                ApiResult.Failure(SyncFailure.NETWORK, cause = e)
            } catch (e: IllegalStateException) {
                // OkHttp signals a client misuse / bad state as ISE; surface it as UNKNOWN.
                ApiResult.Failure(SyncFailure.UNKNOWN, cause = e)
            }
        }

    /** Builds a [ApiResult.Failure] from a failed response's status code + error envelope. */
    private fun errorOf(response: Response): ApiResult.Failure {
        // A failed body read becomes "". A body that is not an error envelope leaves code and
        // message null, while the status still decides the failure.
        val raw = runCatching { response.body?.string() ?: "" }.getOrDefault("")
        val envelope = runCatching { lifeTrackJson.decodeFromString(ApiErrorEnvelope.serializer(), raw) }.getOrNull()
        return ApiResult.Failure(
            failure = SyncFailure.fromHttpStatus(response.code),
            httpStatus = response.code,
            serverCode = envelope?.error?.code,
            serverMessage = envelope?.error?.message,
            details = envelope?.error?.details,
        )
    }

    /** Reads the response body as text, or an empty string when there is none. */
    private fun Response.bodyString(): ApiResult<String> = ApiResult.Ok(body?.string() ?: "")

    /** How a request is authenticated (bearer session vs. device key) for one attempt. */
    private sealed interface Credential {
        data class Bearer(val token: String) : Credential
        data class DeviceKey(val key: String) : Credential
    }

    private enum class HttpMethod { GET, POST, PATCH, PUT, DELETE }

    /** Description of one outbound call. */
    private data class Call(
        val method: HttpMethod,
        val path: String,
        val query: Map<String, String> = emptyMap(),
        val body: String? = null,
        val headers: Map<String, String> = emptyMap(),
        val auth: AuthMode,
    )

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * An empty JSON body so a bare POST/PATCH/PUT still satisfies OkHttp's
         * "method requires a request body" contract.
         */
        private val EMPTY_BODY = "".toRequestBody(JSON)

        /** HTTP 401 Unauthorized — the status that triggers renewal. */
        const val HTTP_UNAUTHORIZED = 401

        /** HTTP 404 Not Found. */
        const val HTTP_NOT_FOUND = 404

        /**
         * The default client over the app-wide [LifeTrackConnections] pool, with fixed
         * connect/read/write timeouts.
         */
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectionPool(LifeTrackConnections.pool)
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            // Retry silently when a connection fails.
            .retryOnConnectionFailure(true)
            .build()
    }
}
