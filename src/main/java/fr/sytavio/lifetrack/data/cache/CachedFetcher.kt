package fr.sytavio.lifetrack.data.cache

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.Staleness
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import java.time.Instant

/**
 * Network first, cache second: every read goes to the server; a body that decodes is stored
 * under its key, and when the call fails the last stored body is served instead, marked with
 * its [Staleness]. With nothing usable in the cache the failure is returned as is, HTTP status
 * included.
 */
class CachedFetcher(private val cache: PayloadCache) {

    suspend fun <T> fetch(
        key: String,
        decode: (String) -> T,
        fetch: suspend () -> ApiResult<String>,
    ): DataResult<T> =
        when (val result = fetch()) {
            is ApiResult.Ok -> runCatching { decode(result.value) }.fold(
                onSuccess = { value ->
                    cache.write(key, result.value, Instant.now())
                    DataResult.Success(value)
                },
                // An unreadable answer is a PAYLOAD failure, served from the cache like any other.
                onFailure = {
                    cached(key, decode)
                        ?: DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
                },
            )
            is ApiResult.Failure -> cached(key, decode) ?: result.toDataFailure()
        }

    /** The stored body of [key], decoded and marked stale; null when none is stored or it no longer decodes. */
    suspend fun <T> cached(key: String, decode: (String) -> T): DataResult.Success<T>? {
        val payload = cache.read(key) ?: return null
        val value = runCatching { decode(payload.body) }.getOrElse { return null }
        return DataResult.Success(value, Staleness.of(payload.capturedAt))
    }

    /** Drops every stored body, after a write that changes what the reads return. */
    suspend fun clear() = cache.clear()
}
