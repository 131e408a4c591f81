/*
 * Holds one immutable snapshot of planning state: time zone, current instant and date,
 * availability, program, upcoming occasions, sessions and reminder settings.
 */
package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalDate

/**
 * Only tz, now and today are required; other parts default to null, an empty list, or
 * default-constructed availability and reminders.
 */
data class PlanningScreen(
    val tz: String,
    val now: Instant,
    val today: LocalDate,
    val availability: PlanningAvailability = PlanningAvailability(),
    val program: PlanningProgram? = null,
    val next: PlanningNext? = null,
    val upcoming: List<PlanningOccasion> = emptyList(),
    val lastSession: PlanningLastSession? = null,
    val minimal: MinimalSession? = null,
    val reminders: ReminderSettings = ReminderSettings(),
)
