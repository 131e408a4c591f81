package fr.sytavio.lifetrack.reminders

import fr.sytavio.lifetrack.data.training.ReminderOccurrence

/**
 * The decision a reminder alarm acts on: post it, or drop it.
 */
internal sealed interface ReminderDecision {
    /** The reminder to show, and whether it came from a fresh plan rather than the armed copy. */
    data class Post(
        val occurrence: ReminderOccurrence,
        val fromServer: Boolean,
    ) : ReminderDecision

    /**
     * The alarm is dropped; the reason names the check in reminderDecision that stopped it.
     */
    data class Skip(val reason: SkipReason) : ReminderDecision
}
