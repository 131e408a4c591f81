/*
 * Holds one checklist entry's schedule kind, planned and done flags, and optional recorded value.
 */
package fr.sytavio.lifetrack.data.weight

data class TodayItem(
    val kind: ScheduleKind,
    val planned: Boolean,
    val done: Boolean,
    val value: Double? = null,
)
