package fr.sytavio.lifetrack.data.cache

import java.time.Instant

/**
 * Local cache of wire payloads, keyed by name.
 */
interface PayloadCache {

    /** The body of [key] when it was stored, or null when it was never written. */
    suspend fun read(key: String): CachedPayload?

    /** Stores [body] under [key], at the instant [at]. */
    suspend fun write(key: String, body: String, at: Instant)

    /** Empties the cache. */
    suspend fun clear()
}
