package fr.sytavio.lifetrack.reminders

import fr.sytavio.lifetrack.data.training.ReminderKind
import fr.sytavio.lifetrack.data.training.ReminderOccurrence
import java.time.Instant
import java.time.LocalDate

/**
 * A reminder the device has armed: a copy of one
 * [fr.sytavio.lifetrack.data.training.ReminderOccurrence] from a planning response, held so an
 * alarm that fires without a fresh plan can still be posted from what was last known.
 */
internal data class ArmedReminder(
    val kind: ReminderKind,
    /** Instant the alarm fires; part of [slotKey]. */
    val scheduledFor: Instant,
    /** The training day the reminder is about. */
    val sessionDay: LocalDate,
    val sessionId: Long,
    val sessionName: String,
    val title: String,
    val body: String?,
) {
    /** Identity of the slot, used to find the same occurrence in a newer copy of the plan. */
    val slotKey: String get() = "${kind.wire}@${scheduledFor.epochSecond}"

    /**
     * The same reminder rebuilt from what was captured at arm time, for posting without a fresh
     * plan. Everything not captured is left at its default.
     */
    fun toOccurrence(): ReminderOccurrence =
        ReminderOccurrence(
            kind = kind,
            scheduledFor = scheduledFor,
            firesOn = sessionDay,
            date = sessionDay,
            sessionId = sessionId,
            sessionName = sessionName,
            title = title,
            body = body,
        )

    /**
     * of and toOccurrence carry only the captured fields. sessionDay is read from the plan's date,
     * and toOccurrence writes it back to both firesOn and date. The slot key uses kind and whole
     * epoch seconds, so two instants of the same kind within one second count as the same slot.
     */
    companion object {
        /** Captures one planning occurrence for arming. */
        fun of(occurrence: ReminderOccurrence): ArmedReminder =
            ArmedReminder(
                kind = occurrence.kind,
                scheduledFor = occurrence.scheduledFor,
                sessionDay = occurrence.date,
                sessionId = occurrence.sessionId,
                sessionName = occurrence.sessionName,
                title = occurrence.title,
                body = occurrence.body,
            )
    }
}
