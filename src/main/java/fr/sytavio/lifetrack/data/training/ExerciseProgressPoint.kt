/*
 * One dated progress sample for an exercise, where only the day is required and each metric may be
 * absent.
 */
package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * As a data class, two points are equal only when the day and all seven metrics match, nulls
 * included.
 */
data class ExerciseProgressPoint(
    val day: LocalDate,
    val sets: Int? = null,
    val reps: Int? = null,
    val weightKg: Double? = null,
    val volumeKg: Double? = null,
    val estimated1rmKg: Double? = null,
    val durationS: Int? = null,
    val distanceM: Int? = null,
)
