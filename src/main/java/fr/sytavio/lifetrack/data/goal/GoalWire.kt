package fr.sytavio.lifetrack.data.goal

import java.time.LocalDate

/**
 * Lenient parse for an ISO date (`YYYY-MM-DD`). Returns null on
 * null / malformed input instead of throwing.
 */
internal fun String?.parseDate(): LocalDate? {
    if (this == null) return null
    // LocalDate.parse throws on malformed text; runCatching turns that into null.
    return runCatching { LocalDate.parse(this) }.getOrNull()
}
