/*
 * Carries one API call's outcome: a value, or a failure with optional server context.
 */
package fr.sytavio.lifetrack.sync

import kotlinx.serialization.json.JsonElement

/** The outcome of one API call. */
sealed interface ApiResult<out T> {
    data class Ok<T>(val value: T) : ApiResult<T>

    /**
     * Being ApiResult<Nothing>, it fits any ApiResult<T> through the covariant out T.
     */
    data class Failure(
        val failure: SyncFailure,
        val httpStatus: Int? = null,
        val serverCode: String? = null,
        val serverMessage: String? = null,
        val details: JsonElement? = null,
        val cause: Throwable? = null,
    ) : ApiResult<Nothing>
}
