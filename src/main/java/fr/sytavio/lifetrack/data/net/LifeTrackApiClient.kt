package fr.sytavio.lifetrack.data.net

import fr.sytavio.lifetrack.sync.ApiResult

/**
 * The transport beneath the repositories — text in, text out, with the outcome wrapped
 * in an [ApiResult] so each repository decides what a failure means.
 */
interface LifeTrackApiClient {
    /**
     * Only get and delete take a query map, and only post takes extra headers.
     */
    suspend fun get(
        path: String,
        query: Map<String, String> = emptyMap(),
        auth: AuthMode = AuthMode.JWT_ONLY,
    ): ApiResult<String>

    suspend fun post(
        path: String,
        body: String,
        auth: AuthMode = AuthMode.JWT_ONLY,
        headers: Map<String, String> = emptyMap(),
    ): ApiResult<String>

    suspend fun put(
        path: String,
        body: String,
        auth: AuthMode = AuthMode.JWT_ONLY,
    ): ApiResult<String>

    /**
     * Success carries the response body, empty when there is none.
     */
    suspend fun delete(
        path: String,
        query: Map<String, String> = emptyMap(),
        auth: AuthMode = AuthMode.JWT_ONLY,
    ): ApiResult<String>

    /** A partial update. */
    suspend fun patch(
        path: String,
        body: String,
        auth: AuthMode = AuthMode.JWT_ONLY,
    ): ApiResult<String>
}
