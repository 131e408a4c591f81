/*
 * Tests the pure reminder rules, with no Android host. alarmsToArm picks which occurrences of a
 * ReminderSchedule get alarms. reminderDecision decides whether a fired alarm is posted or
 * skipped, given the current plan or null when none could be read. Every occurrence is placed by
 * an hour offset from one fixed instant.
 */
package fr.sytavio.lifetrack.reminders

import fr.sytavio.lifetrack.data.training.ReminderKind
import fr.sytavio.lifetrack.data.training.ReminderOccurrence
import fr.sytavio.lifetrack.data.training.ReminderSchedule
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ReminderPlanningTest {
    private val now = Instant.parse("2026-03-02T12:00:00Z")
    private val day = LocalDate.parse("2026-03-02")

    /**
     * Occurrences share kind, day and session, so only the hour offset and the delivered flag tell
     * two of them apart in the comparisons below.
     */
    private fun at(hoursFromNow: Long, delivered: Boolean = false) = ReminderOccurrence(
        kind = ReminderKind.SESSION_DAY, scheduledFor = now.plusSeconds(hoursFromNow * 3600), firesOn = day, date = day,
        sessionId = 7, sessionName = "Haut du corps", title = "Séance : Haut du corps", delivered = delivered,
    )

    private fun schedule(vararg items: ReminderOccurrence, enabled: Boolean = true) =
        ReminderSchedule(tz = "UTC", now = now, from = day, to = day.plusDays(15), enabled = enabled, items = items.toList())

    @Test
    fun theSoonestUndeliveredSlotsAreArmedAtMostFourAndNoneWhenRemindersAreOff() {
        // Worked: -13 is left out as too old and 2 as delivered. The rest in time order are -1, 5,
        // 30, 50, 70 and 90, and only the first four are armed, so an occurrence one hour past
        // still gets an alarm.
        val plan = schedule(at(30), at(-13), at(5), at(2, delivered = true), at(-1), at(50), at(70), at(90))

        assertEquals(listOf(-1L, 5L, 30L, 50L), alarmsToArm(plan, now).map { (it.scheduledFor.epochSecond - now.epochSecond) / 3600 })
        assertEquals(emptyList<ArmedReminder>(), alarmsToArm(schedule(at(5), enabled = false), now))
    }

    @Test
    fun aFiredAlarmPostsUnlessThePlanNoLongerWantsItOrItIsTooLate() {
        val carried = ArmedReminder.of(at(0))

        assertEquals(ReminderDecision.Post(at(0), fromServer = true), reminderDecision(carried, schedule(at(0)), now))
        assertEquals(ReminderDecision.Skip(SkipReason.ALREADY_DELIVERED), reminderDecision(carried, schedule(at(0, delivered = true)), now))
        assertEquals(ReminderDecision.Skip(SkipReason.NO_LONGER_PLANNED), reminderDecision(carried, schedule(at(1)), now))
        assertEquals(ReminderDecision.Skip(SkipReason.REMINDERS_OFF), reminderDecision(carried, schedule(at(0), enabled = false), now))
        // With no plan the carried copy is posted up to exactly twelve hours after its time; one
        // second more gives TOO_LATE.
        assertEquals(true, (reminderDecision(carried, null, now.plusSeconds(12 * 3600)) as ReminderDecision.Post).occurrence.title.isNotEmpty())
        assertEquals(ReminderDecision.Skip(SkipReason.TOO_LATE), reminderDecision(carried, null, now.plusSeconds(12 * 3600 + 1)))
    }
}
