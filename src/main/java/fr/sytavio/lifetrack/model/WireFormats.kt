package fr.sytavio.lifetrack.model

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** Time formatting helpers shared by the payload builders. */
object WireFormats {

    /** Zone used when no other zone is given. */
    val DEFAULT_ZONE: ZoneId = ZoneId.of("Europe/Paris")

    /**
     * Formats an [Instant] as an ISO-8601 UTC timestamp (`...Z` suffix), truncated to milliseconds.
     */
    fun timestamp(instant: Instant): String =
        DateTimeFormatter.ISO_INSTANT.format(instant.truncatedTo(ChronoUnit.MILLIS))

    /**
     * Formats a calendar [date] as `YYYY-MM-DD`.
     */
    fun day(date: LocalDate): String = date.toString()

    /**
     * The local calendar day of [instant] in [zone], as `YYYY-MM-DD`. Defaults to [DEFAULT_ZONE].
     */
    fun day(instant: Instant, zone: ZoneId = DEFAULT_ZONE): String =
        day(instant.atZone(zone).toLocalDate())
}
