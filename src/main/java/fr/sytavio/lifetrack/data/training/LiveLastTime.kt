/*
 * Holds a dated record that LiveItem keeps as lastTime, with a day, days elapsed, source and text.
 */
package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * Only day, daysAgo, source and text are required; every numeric or level figure may be null.
 */
data class LiveLastTime(
    val day: LocalDate,
    val daysAgo: Int,
    val source: String,
    val sets: Int? = null,
    val totalReps: Int? = null,
    val bestWeightKg: Double? = null,
    val durationS: Int? = null,
    val volumeKg: Double? = null,
    val level: String? = null,
    val text: String,
)
