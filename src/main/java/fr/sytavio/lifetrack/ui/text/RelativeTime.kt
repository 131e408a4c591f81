package fr.sytavio.lifetrack.ui.text

import java.time.Instant

/**
 * Buckets used to present a timestamp relative to a reference instant.
 */
sealed interface RelativeTime {
    /** `< 1 minute`. */
    data object JustNow : RelativeTime

    /** `1 minute ≤ delta < 60 minutes`. */
    data class Minutes(val value: Long) : RelativeTime

    /** `1 hour ≤ delta < 24 hours`. */
    data class Hours(val value: Long) : RelativeTime

    /** `1 day ≤ delta`, at most 7 whole days. */
    data class Days(val value: Long) : RelativeTime

    /** More than 7 whole days — carries the original timestamp. */
    data class Absolute(val at: Instant) : RelativeTime

    /** The timestamp is in the future relative to `now`. */
    data object InFuture : RelativeTime
}
