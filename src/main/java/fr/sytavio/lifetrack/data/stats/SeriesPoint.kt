package fr.sytavio.lifetrack.data.stats

import java.time.LocalDate

/**
 * One `[date, value]` pair. [value] is null when the entry carries no number.
 */
data class SeriesPoint(val date: LocalDate, val value: Double?)
