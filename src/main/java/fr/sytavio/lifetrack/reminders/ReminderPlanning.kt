package fr.sytavio.lifetrack.reminders

import fr.sytavio.lifetrack.data.training.ReminderOccurrence
import fr.sytavio.lifetrack.data.training.ReminderSchedule
import java.time.Instant

/**
 * How many upcoming reminders to arm as OS alarms by default.
 */
internal const val ALARM_SLOTS = 4

/**
 * How late an alarm may still fire and post rather than be dropped.
 */
internal const val LATE_TOLERANCE_S = 12L * 3_600L

/**
 * Which occurrences to arm as OS alarms: every undelivered slot no older than
 * [LATE_TOLERANCE_S], soonest first, at most [limit] of them.
 */
internal fun alarmsToArm(
    schedule: ReminderSchedule,
    now: Instant,
    limit: Int = ALARM_SLOTS,
): List<ArmedReminder> {
    // When reminders are switched off, nothing is armed, not even undelivered slots.
    if (!schedule.enabled) return emptyList()
    // A slot exactly LATE_TOLERANCE_S old still arms. With now at 12:00, slots from 00:00 on are
    // kept. A negative limit arms none.
    return schedule.items
        .asSequence()
        .filterNot { it.delivered }
        .filter { it.scheduledFor.epochSecond >= now.epochSecond - LATE_TOLERANCE_S }
        .sortedBy { it.scheduledFor }
        .take(limit.coerceAtLeast(0))
        .map(ArmedReminder::of)
        .toList()
}

/**
 * Whether to post the reminder an alarm carries.
 *
 * With a fresh plan, the plan decides: reminders switched off, a slot no longer planned, or one
 * already delivered is skipped. Without one, the carried copy is posted unless it is more than
 * [LATE_TOLERANCE_S] past its slot.
 */
internal fun reminderDecision(
    carried: ArmedReminder,
    fresh: ReminderSchedule?,
    now: Instant,
): ReminderDecision =
    if (fresh != null) {
        when {
            !fresh.enabled -> ReminderDecision.Skip(SkipReason.REMINDERS_OFF)
            else -> {
                // Matched by kind and epoch second, so a slot moved to another time counts as no
                // longer planned.
                val occurrence = fresh.items.firstOrNull { it.slotKey == carried.slotKey }
                when {
                    occurrence == null -> ReminderDecision.Skip(SkipReason.NO_LONGER_PLANNED)
                    occurrence.delivered -> ReminderDecision.Skip(SkipReason.ALREADY_DELIVERED)
                    else -> ReminderDecision.Post(occurrence, fromServer = true)
                }
            }
        }
    } else {
        when {
            // Strictly greater: a slot exactly 12 hours past still posts from the carried copy.
            now.epochSecond - carried.scheduledFor.epochSecond > LATE_TOLERANCE_S ->
                ReminderDecision.Skip(SkipReason.TOO_LATE)

            else -> ReminderDecision.Post(carried.toOccurrence(), fromServer = false)
        }
    }
