/*
 * Bundles the reminder occurrences for a date range with the settings, zone name and current
 * instant.
 */
package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalDate

/**
 * Its defaults give a disabled schedule with no occurrences.
 */
data class ReminderSchedule(
    val tz: String,
    val now: Instant,
    val from: LocalDate,
    val to: LocalDate,
    val enabled: Boolean = false,
    val settings: ReminderSettings = ReminderSettings(),
    val items: List<ReminderOccurrence> = emptyList(),
    val note: String = ""
)
