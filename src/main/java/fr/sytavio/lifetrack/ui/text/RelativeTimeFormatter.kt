package fr.sytavio.lifetrack.ui.text

import java.time.Duration
import java.time.Instant

/**
 * Buckets are checked in ascending order, and each one catches what is left after the smaller
 * ones.
 */
object RelativeTimeFormatter {
    /**
     * Number of whole days after which the timestamp is surfaced as an
     * absolute date.
     */
    const val ABSOLUTE_AFTER_DAYS: Long = 7

    /**
     * Classify `at` relative to `now`. The two parameters are explicit so callers
     * (and tests) decide what "now" is.
     */
    fun describe(at: Instant, now: Instant): RelativeTime {
        val delta = Duration.between(at, now)
        // Negative when `at` is after `now`, so future timestamps never reach the buckets below.
        if (delta.isNegative) return RelativeTime.InFuture
        // toMinutes truncates: 59 seconds gives 0, so JustNow.
        val totalMinutes = delta.toMinutes()
        if (totalMinutes < 1) return RelativeTime.JustNow
        if (totalMinutes < 60) return RelativeTime.Minutes(totalMinutes)
        val totalHours = delta.toHours()
        if (totalHours < 24) return RelativeTime.Hours(totalHours)
        val totalDays = delta.toDays()
        // Strictly greater: 7 days 23 hours truncates to 7 and stays Days(7). Only 8 or more whole
        // days become Absolute.
        return if (totalDays > ABSOLUTE_AFTER_DAYS) {
            RelativeTime.Absolute(at)
        } else {
            RelativeTime.Days(totalDays)
        }
    }
}
