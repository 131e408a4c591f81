package fr.sytavio.lifetrack.data.training

import java.time.Instant

/**
 * Rest timer: the last set, seconds since it (with a text fallback) and the
 * optional target rest in seconds.
 */
data class LiveRest(
    val lastSetId: Long? = null,
    val lastSetAt: Instant? = null,
    val sinceS: Int? = null,
    val sinceText: String? = null,
    val targetS: Int? = null,
)
