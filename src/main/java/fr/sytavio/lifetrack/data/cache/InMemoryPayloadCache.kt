/*
 * Keeps payloads in a map that lives only as long as this instance; writing a key again replaces
 * its earlier payload.
 */
package fr.sytavio.lifetrack.data.cache

import java.time.Instant

/**
 * Volatile cache, kept in memory only.
 */
internal class InMemoryPayloadCache : PayloadCache {

    /**
     * Every method locks on this map itself, so concurrent calls run one at a time.
     */
    private val entries = mutableMapOf<String, CachedPayload>()

    override suspend fun read(key: String): CachedPayload? = synchronized(entries) {
        entries[key]
    }

    override suspend fun write(key: String, body: String, at: Instant) = synchronized(entries) {
        entries[key] = CachedPayload(body, at)
    }

    override suspend fun clear() = synchronized(entries) {
        entries.clear()
    }
}
