package fr.sytavio.lifetrack.data.auth.net

import fr.sytavio.lifetrack.data.auth.AuthApiClient
import fr.sytavio.lifetrack.data.auth.LoginRequestDto
import fr.sytavio.lifetrack.data.auth.TokenResponseDto
import fr.sytavio.lifetrack.data.auth.UserDto
import fr.sytavio.lifetrack.data.net.OkHttpLifeTrackApiClient
import fr.sytavio.lifetrack.model.ApiErrorEnvelope
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * OkHttp + `kotlinx.serialization` implementation of the two auth endpoints,
 * reusing the shared [lifeTrackJson] configuration.
 *
 * `POST /api/auth/login` sends a JSON body and `GET /api/auth/me` sends none.
 * The bearer token is attached as an `Authorization: Bearer <jwt>` header on `/me`.
 *
 * Every failure lands in [ApiResult.Failure] (never a raw exception); the
 * `http://` cleartext refusal short-circuits before any socket is opened.
 *
 * @param client the OkHttp client to use; defaults to the shared default client.
 */
class OkHttpAuthApiClient(
    private val client: OkHttpClient = OkHttpLifeTrackApiClient.defaultClient(),
) : AuthApiClient {
    override suspend fun login(
        serverUrl: String,
        allowCleartext: Boolean,
        email: String,
        password: String,
    ): ApiResult<TokenResponseDto> {
        refusalFor(serverUrl, allowCleartext)?.let { return it }
        val body = lifeTrackJson
            .encodeToString(LoginRequestDto.serializer(), LoginRequestDto(email, password))
            .toRequestBody(JSON)
        // An address OkHttp cannot use (a port out of range, say) is refused before any request.
        val url = (serverUrl.trimEnd('/') + "/api/auth/login").toHttpUrlOrNull()
            ?: return ApiResult.Failure(failure = SyncFailure.NOT_CONFIGURED)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        return execute(request) { decode(it, TokenResponseDto.serializer()) }
    }

    override suspend fun me(
        serverUrl: String,
        allowCleartext: Boolean,
        token: String,
    ): ApiResult<UserDto> {
        refusalFor(serverUrl, allowCleartext)?.let { return it }
        val url = (serverUrl.trimEnd('/') + "/api/auth/me").toHttpUrlOrNull()
            ?: return ApiResult.Failure(failure = SyncFailure.NOT_CONFIGURED)
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        return execute(request) { decode(it, UserDto.serializer()) }
    }

    /**
     * Returns a [SyncFailure.CLEARTEXT_BLOCKED] failure when [serverUrl] is a
     * cleartext `http://` URL the caller has NOT allowed, or null
     * when the request is allowed to proceed.
     */
    private fun refusalFor(serverUrl: String, allowCleartext: Boolean): ApiResult.Failure? {
        val cleartext = serverUrl.startsWith("http://", ignoreCase = true)
        return if (cleartext && !allowCleartext) {
            ApiResult.Failure(failure = SyncFailure.CLEARTEXT_BLOCKED)
        } else {
            null
        }
    }

    /**
     * Decodes a 2xx JSON body into [serializer], or a [SyncFailure.PAYLOAD]
     * failure when the body does not match the contract.
     */
    private fun <T> decode(response: Response, serializer: KSerializer<T>): ApiResult<T> {
        val text = response.body?.string().orEmpty()
        return runCatching { lifeTrackJson.decodeFromString(serializer, text) }
            .fold(
                onSuccess = { ApiResult.Ok(it) },
                onFailure = {
                    ApiResult.Failure(
                        failure = SyncFailure.PAYLOAD,
                        httpStatus = response.code,
                        cause = it,
                    )
                },
            )
    }

    /**
     * Executes [request] and folds the response into [ApiResult]. A 2xx runs
     * [onSuccess]; a non-2xx delegates to [errorOf]. IO faults (refused /
     * dropped / timed out) become [SyncFailure.NETWORK]; an
     * [IllegalStateException] becomes [SyncFailure.UNKNOWN] rather than a crash.
     */
    private suspend fun <T> execute(
        request: Request,
        onSuccess: (Response) -> ApiResult<T>,
    ): ApiResult<T> = withContext(Dispatchers.IO) {
        try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) onSuccess(response) else errorOf(response)
            }
        } catch (e: IOException) {
            ApiResult.Failure(failure = SyncFailure.NETWORK, cause = e)
        } catch (e: IllegalStateException) {
            ApiResult.Failure(failure = SyncFailure.UNKNOWN, cause = e)
        }
    }

    /**
     * Folds a non-2xx response into a [ApiResult.Failure], lifting the
     * `{error:{code,message}}` envelope when present.
     */
    private fun errorOf(response: Response): ApiResult.Failure {
        val text = runCatching { response.body?.string().orEmpty() }.getOrDefault("")
        val envelope = runCatching {
            lifeTrackJson.decodeFromString(ApiErrorEnvelope.serializer(), text)
        }.getOrNull()
        return ApiResult.Failure(
            failure = SyncFailure.fromHttpStatus(response.code),
            httpStatus = response.code,
            serverCode = envelope?.error?.code,
            serverMessage = envelope?.error?.message,
        )
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
