package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime

/**
 * One resolved reminder occurrence within a schedule's date range.
 */
data class ReminderOccurrence(
    val kind: ReminderKind,
    val kindLabel: String = "",
    val scheduledFor: Instant,
    val firesOn: LocalDate,
    val localTime: LocalTime? = null,
    val effectiveLocalTime: LocalTime? = null,
    val shiftedMinutes: Int = 0,
    val date: LocalDate,
    val sessionId: Long = 0L,
    val sessionName: String = "",
    val title: String,
    val body: String? = null,
    val delivered: Boolean = false,
    val deliveredAt: Instant? = null,
    val due: Boolean = false
) {
    /** Identity of a dispatchable slot. */
    val slotKey: String get() = "${kind.wire}@${scheduledFor.epochSecond}"
}
