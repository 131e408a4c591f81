/*
 * Implements the food client over OkHttp and suspends each call onto the IO dispatcher. Every
 * public method first refuses plain-HTTP servers unless the configuration allows them. It then
 * builds its request through a lambda that authorized can replay, and maps a 2xx response through
 * a per-endpoint callback. authorized chains a Bearer attempt, at most one retry with a renewed
 * token, and a device-key attempt. execute turns transport errors into failures, and errorOf turns
 * non-2xx responses into failures that carry the server's error envelope when one parses.
 */
package fr.sytavio.lifetrack.sync.food.net

import fr.sytavio.lifetrack.model.ApiErrorEnvelope
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.net.LifeTrackConnections
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.ConfigurationValidator
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.food.CookingDto
import fr.sytavio.lifetrack.sync.food.CookingUpdateDto
import fr.sytavio.lifetrack.sync.food.CustomProductDeletionDto
import fr.sytavio.lifetrack.sync.food.CustomProductDto
import fr.sytavio.lifetrack.sync.food.CustomProductPatchDto
import fr.sytavio.lifetrack.sync.food.CustomProductUpdateDto
import fr.sytavio.lifetrack.sync.food.FoodApi
import fr.sytavio.lifetrack.sync.food.FoodApiClient
import fr.sytavio.lifetrack.sync.food.FoodItemDto
import fr.sytavio.lifetrack.sync.food.FoodPortionsDto
import fr.sytavio.lifetrack.sync.food.FoodSearchResponseDto
import fr.sytavio.lifetrack.sync.food.foodPatchJson
import fr.sytavio.lifetrack.sync.food.FrequentFoodDto
import fr.sytavio.lifetrack.sync.food.MeasuredPortionCreateDto
import fr.sytavio.lifetrack.sync.food.PortionsWrite
import fr.sytavio.lifetrack.sync.food.QuickLogRequestDto
import fr.sytavio.lifetrack.sync.food.QuickLogResponseDto
import fr.sytavio.lifetrack.sync.food.parseCustomProductUpdate
import fr.sytavio.lifetrack.sync.net.BearerAuthorization

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * [FoodApiClient] OkHttp : code-barres, recherche, frequents (+ repli sur recent), quick-log,
 * produits personnalises, cuisson et portions. Auth Bearer -> nouvel essai une fois -> X-API-Key ;
 * le cleartext est bloque sauf autorisation. Les fautes reseau et IllegalStateException (y compris
 * la lecture du corps faite dans le bloc retour) sont attrapees dans [execute] (-> SyncFailure).
 */
class OkHttpFoodApiClient(
    private val client: OkHttpClient = defaultClient(),
    private val authorization: BearerAuthorization = BearerAuthorization.NONE
) : FoodApiClient {

    /**
     * The barcode is URL-encoded with spaces as %20, so "12 34" becomes "12%2034"; a 2xx body that
     * does not decode as FoodItemDto yields a PAYLOAD failure carrying the response code.
     */
    override suspend fun productByBarcode(configuration: SyncConfiguration, barcode: String): ApiResult<FoodItemDto> {
        cleartextRefusal(configuration)?.let { return it }
        return authorized(
            configuration,
            { it.url(FoodApi.barcodeUrl(configuration.serverUrl, barcode.encode())).get() },
            { decode(it, FoodItemDto.serializer()) }
        )
    }

    override suspend fun search(configuration: SyncConfiguration, query: String, limit: Int): ApiResult<FoodSearchResponseDto> {
        cleartextRefusal(configuration)?.let { return it }
        val url = "${configuration.serverUrl.trimEnd('/')}/api/health/foods/search".toHttpUrlOrNull()
            ?: return ApiResult.Failure(SyncFailure.UNKNOWN)
        // HttpUrl's builder encodes the query text itself, and include_recipes is sent as "true"
        // on every search.
        val finalUrl = url.newBuilder()
            .addQueryParameter("q", query)
            .addQueryParameter("limit", limit.toString())
            .addQueryParameter("include_recipes", "true")
            .build()
        return authorized(configuration, { it.url(finalUrl).get() }, { decode(it, FoodSearchResponseDto.serializer()) })
    }

    override suspend fun frequents(configuration: SyncConfiguration, limit: Int): ApiResult<List<FrequentFoodDto>> {
        cleartextRefusal(configuration)?.let { return it }
        val primary = listEndpoint(configuration, "/api/health/nutrition/frequents", limit)
        // Only a 404 from the frequents endpoint switches to recent; any other failure or any
        // success is returned unchanged. The fallback goes through the full auth chain again, so a
        // 404 can cost up to twice the attempts.
        return if (primary is ApiResult.Failure && primary.httpStatus == HTTP_NOT_FOUND) {
            listEndpoint(configuration, "/api/health/nutrition/recent", limit)
        } else {
            primary
        }
    }

    override suspend fun quickLog(configuration: SyncConfiguration, body: QuickLogRequestDto): ApiResult<QuickLogResponseDto> {
        cleartextRefusal(configuration)?.let { return it }
        // The body is serialized once outside the builder lambda, so every auth attempt sends the
        // same bytes.
        val payload = lifeTrackJson.encodeToString(QuickLogRequestDto.serializer(), body)
        return authorized(
            configuration,
            {
                // The Idempotency-Key is the request's externalId and is re-added on each replay
                // of this lambda, so all auth attempts for one log share the same key.
                it.url("${configuration.serverUrl.trimEnd('/')}/api/health/nutrition/quick-log")
                    .header("Idempotency-Key", body.externalId)
                    .post(payload.toRequestBody(JSON))
            },
            { response ->
                val text = response.body?.string()
                // A 2xx body that is empty or undecodable does not fail; it gives Ok with a
                // default QuickLogResponseDto.
                val decoded = runCatching { lifeTrackJson.decodeFromString(QuickLogResponseDto.serializer(), text.orEmpty()) }
                ApiResult.Ok(decoded.getOrElse { QuickLogResponseDto() })
            }
        )
    }

    // ── Atelier (custom-products / cooking / portions), meme auth + cleartext que le reste. ──

    override suspend fun createCustomProduct(configuration: SyncConfiguration, body: CustomProductDto): ApiResult<FoodItemDto> {
        cleartextRefusal(configuration)?.let { return it }
        val payload = lifeTrackJson.encodeToString(CustomProductDto.serializer(), body)
        return authorized(
            configuration,
            { it.url("${configuration.serverUrl.trimEnd('/')}/api/health/foods/custom").post(payload.toRequestBody(JSON)) },
            { decode(it, FoodItemDto.serializer()) }
        )
    }

    override suspend fun updateCustomProduct(configuration: SyncConfiguration, foodItemId: Long, body: CustomProductPatchDto): ApiResult<CustomProductUpdateDto> {
        cleartextRefusal(configuration)?.let { return it }
        // The patch is encoded with foodPatchJson rather than lifeTrackJson, so that instance's
        // settings decide which fields are written.
        val payload = foodPatchJson.encodeToString(CustomProductPatchDto.serializer(), body)
        return authorized(
            configuration,
            { it.url(FoodApi.customProductUrl(configuration.serverUrl, foodItemId)).patch(payload.toRequestBody(JSON)) },
            { response ->
                val text = response.body?.string()
                // Any exception from parseCustomProductUpdate, including on an empty body, becomes
                // a PAYLOAD failure with the response code and the exception as cause.
                val parsed = runCatching { parseCustomProductUpdate(text.orEmpty()) }
                parsed.fold(
                    onSuccess = { ApiResult.Ok(it) },
                    onFailure = { ApiResult.Failure(SyncFailure.PAYLOAD, response.code, cause = it) }
                )
            }
        )
    }

    override suspend fun deleteCustomProduct(configuration: SyncConfiguration, foodItemId: Long, detach: Boolean): ApiResult<CustomProductDeletionDto> {
        cleartextRefusal(configuration)?.let { return it }
        // The URL is parsed here only so that the detach query parameter can be added; a parse
        // failure gives UNKNOWN before any request.
        val base = FoodApi.customProductUrl(configuration.serverUrl, foodItemId).toHttpUrlOrNull()
            ?: return ApiResult.Failure(SyncFailure.UNKNOWN)
        val url = if (detach) base.newBuilder().addQueryParameter("detach", "true").build() else base
        return authorized(
            configuration,
            { it.url(url).delete() },
            { response ->
                val text = response.body?.string()
                // As with quick-log, an undecodable or empty 2xx body falls back to a default
                // CustomProductDeletionDto instead of a failure.
                val decoded = runCatching { lifeTrackJson.decodeFromString(CustomProductDeletionDto.serializer(), text.orEmpty()) }
                ApiResult.Ok(decoded.getOrElse { CustomProductDeletionDto() })
            }
        )
    }

    override suspend fun setCooking(configuration: SyncConfiguration, foodItemId: Long, body: CookingUpdateDto): ApiResult<CookingDto> {
        cleartextRefusal(configuration)?.let { return it }
        val payload = lifeTrackJson.encodeToString(CookingUpdateDto.serializer(), body)
        return authorized(
            configuration,
            { it.url(FoodApi.cookingUrl(configuration.serverUrl, foodItemId)).put(payload.toRequestBody(JSON)) },
            { decode(it, CookingDto.serializer()) }
        )
    }

    override suspend fun portions(configuration: SyncConfiguration, foodItemId: Long): ApiResult<FoodPortionsDto> {
        cleartextRefusal(configuration)?.let { return it }
        return authorized(
            configuration,
            { it.url(FoodApi.portionsUrl(configuration.serverUrl, foodItemId)).get() },
            { decode(it, FoodPortionsDto.serializer()) }
        )
    }

    override suspend fun setPortion(configuration: SyncConfiguration, foodItemId: Long, body: MeasuredPortionCreateDto): ApiResult<PortionsWrite> {
        cleartextRefusal(configuration)?.let { return it }
        val payload = lifeTrackJson.encodeToString(MeasuredPortionCreateDto.serializer(), body)
        return authorized(
            configuration,
            { it.url(FoodApi.portionsUrl(configuration.serverUrl, foodItemId)).post(payload.toRequestBody(JSON)) },
            { response ->
                when (val portions = decode(response, FoodPortionsDto.serializer())) {
                    is ApiResult.Ok -> ApiResult.Ok(PortionsWrite(created = response.code == HTTP_CREATED, portions = portions.value))
                    is ApiResult.Failure -> portions
                }
            }
        )
    }

    /**
     * The response body is never read, so any 2xx status is enough for Ok(Unit).
     */
    override suspend fun deletePortion(configuration: SyncConfiguration, foodItemId: Long, portionId: Long): ApiResult<Unit> {
        cleartextRefusal(configuration)?.let { return it }
        return authorized(
            configuration,
            { it.url(FoodApi.portionUrl(configuration.serverUrl, foodItemId, portionId)).delete() },
            { ApiResult.Ok(Unit) }
        )
    }

    /** Lit une liste nue ou enveloppee dans un objet { "items": [...] } ; un autre JSON donne une liste vide. */
    private suspend fun listEndpoint(configuration: SyncConfiguration, path: String, limit: Int): ApiResult<List<FrequentFoodDto>> {
        val url = "${configuration.serverUrl.trimEnd('/')}$path".toHttpUrlOrNull()
            ?: return ApiResult.Failure(SyncFailure.UNKNOWN)
        val finalUrl = url.newBuilder().addQueryParameter("limit", limit.toString()).build()
        return authorized(configuration, { it.url(finalUrl).get() }, { response ->
            val text = response.body?.string()
            // Errors from decodeList, such as malformed JSON or items that do not match
            // FrequentFoodDto, become a PAYLOAD failure with the response code.
            val parsed = runCatching { decodeList(text.orEmpty()) }
            parsed.fold(
                onSuccess = { ApiResult.Ok(it) },
                onFailure = { ApiResult.Failure(SyncFailure.PAYLOAD, response.code, cause = it) }
            )
        })
    }

    /**
     * Traces of the accepted shapes: [a,b] decodes both entries, {"items":[a]} decodes a,
     * {"other":1} or a primitive root such as 5 gives an empty list, and {"items":3} throws from
     * jsonArray, which listEndpoint turns into PAYLOAD.
     */
    private fun decodeList(text: String): List<FrequentFoodDto> {
        val root = lifeTrackJson.parseToJsonElement(text)
        val items = when (root) {
            is JsonArray -> root
            is JsonObject -> root["items"]?.jsonArray ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }
        return lifeTrackJson.decodeFromJsonElement(ListSerializer(FrequentFoodDto.serializer()), items)
    }

    /** Auth : Bearer -> (401 + renew) retry unique -> X-API-Key sans Bearer. */
    private suspend fun <T> authorized(
        configuration: SyncConfiguration,
        describe: (Request.Builder) -> Request.Builder,
        onSuccess: (Response) -> ApiResult<T>
    ): ApiResult<T> {
        // With no token, the first and only request uses the device key.
        val token = authorization.token()
        if (token != null) {
            val first = execute(describe(bearer(token)).build(), onSuccess)
            // Only a 401 continues the chain; network failures and other statuses are returned as
            // they are.
            if (!first.isUnauthorized()) return first
            val renewed = authorization.renew(token)
            // A renewal that returns null or the same token skips the second attempt, so a server
            // that keeps answering 401 is not called again with an unchanged token.
            if (renewed != null && renewed != token) {
                val second = execute(describe(bearer(renewed)).build(), onSuccess)
                if (!second.isUnauthorized()) return second
            }
            // With no device key, the caller gets the first 401 result even if a renewed attempt
            // was made and also failed; otherwise the key attempt below is the third and final
            // call.
            if (configuration.deviceKey.isBlank()) return first
        }
        // describe is called once per attempt on a fresh builder, so it must not depend on earlier
        // calls; this request carries no Authorization header.
        return execute(describe(deviceKey(configuration.deviceKey)).build(), onSuccess)
    }

    /**
     * The header becomes "Bearer " followed by the raw token, e.g. "Bearer abc".
     */
    private fun bearer(token: String): Request.Builder =
        Request.Builder().header(AUTHORIZATION_HEADER, BEARER_PREFIX + token)

    private fun deviceKey(key: String): Request.Builder =
        Request.Builder().header("X-API-Key", key)

    /**
     * Only a Failure whose httpStatus is 401 counts; failures without a status, such as NETWORK,
     * never trigger renewal.
     */
    private fun ApiResult<*>.isUnauthorized(): Boolean =
        this is ApiResult.Failure && httpStatus == HTTP_UNAUTHORIZED

    /**
     * A missing body is decoded as the empty string, which fails and yields PAYLOAD rather than an
     * exception.
     */
    private fun <T> decode(response: Response, serializer: KSerializer<T>): ApiResult<T> {
        val text = response.body?.string()
        val parsed = runCatching { lifeTrackJson.decodeFromString(serializer, text.orEmpty()) }
        return parsed.fold(
            onSuccess = { ApiResult.Ok(it) },
            onFailure = { ApiResult.Failure(SyncFailure.PAYLOAD, response.code, cause = it) }
        )
    }

    /** Blocage de confidentialite : un baseUrl en clair n'est autorise que si allowCleartext est actif. */
    private fun cleartextRefusal(configuration: SyncConfiguration): ApiResult.Failure? =
        if (ConfigurationValidator.isCleartext(configuration) && !configuration.allowCleartext) {
            // Each public method checks this before building any request, so a refused
            // configuration never reaches the network or the token provider.
            ApiResult.Failure(SyncFailure.CLEARTEXT_BLOCKED)
        } else {
            null
        }

    /**
     * Borne haute : l'execution, la lecture du corps et la desrialisation (faites dans le bloc
     * [onSuccess] appele apres execute) attrapent toutes les fautes reseau + IllegalStateException.
     */
    private suspend fun <T> execute(request: Request, onSuccess: (Response) -> ApiResult<T>): ApiResult<T> =
        withContext(Dispatchers.IO) {
            // onSuccess runs inside use, so the response is closed only after the callback has
            // read the body; reading it after execute returns would find it closed.
            try {
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) onSuccess(response) else errorOf(response)
                }
            } catch (error: IOException) {
                // NETWORK failures carry no httpStatus, so authorized returns them immediately
                // without trying other credentials.
                ApiResult.Failure(SyncFailure.NETWORK, cause = error)
            } catch (error: IllegalStateException) {
                // Other exception types thrown by the call or by onSuccess are not caught here and
                // reach the caller.
                ApiResult.Failure(SyncFailure.UNKNOWN, cause = error)
            }
        }

    private fun errorOf(response: Response): ApiResult.Failure {
        // A body that cannot be read becomes the empty string, and a body that is not an error
        // envelope leaves the server fields null. For example, a 500 with an HTML body gives
        // fromHttpStatus(500), status 500 and no server code or message.
        val text = runCatching { response.body?.string().orEmpty() }.getOrDefault("")
        val envelope = runCatching {
            lifeTrackJson.decodeFromString(ApiErrorEnvelope.serializer(), text)
        }.getOrNull()
        return ApiResult.Failure(
            failure = SyncFailure.fromHttpStatus(response.code),
            httpStatus = response.code,
            serverCode = envelope?.error?.code,
            serverMessage = envelope?.error?.message,
            details = envelope?.error?.details
        )
    }

    /** Echappe une valeur pour l'URL (espace en %20). */
    private fun String.encode(): String = URLEncoder.encode(this, Charsets.UTF_8.name()).replace("+", "%20")

    companion object {
        // The shared JSON media type for every request body that this client sends.
        private val JSON = "application/json; charset=utf-8".toMediaType()
        const val BEARER_PREFIX = "Bearer "
        const val HTTP_UNAUTHORIZED = 401
        const val HTTP_NOT_FOUND = 404
        const val HTTP_CREATED = 201  // POST portions : 201 = portion creee.
        const val AUTHORIZATION_HEADER = "Authorization"

        // The client uses the connection pool from LifeTrackConnections, a 5-second connect
        // timeout and 8-second read and write timeouts. OkHttp may retry a failed connection on
        // its own before any IOException reaches execute.
        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            // Pool de connexions partage (LifeTrackConnections).
            .connectionPool(LifeTrackConnections.pool)
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }
}
