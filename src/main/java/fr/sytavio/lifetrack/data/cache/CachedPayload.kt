package fr.sytavio.lifetrack.data.cache

import java.time.Instant

/** A payload of the local cache, with the instant it was stored. */
data class CachedPayload(
    val body: String,
    val capturedAt: Instant,
)
