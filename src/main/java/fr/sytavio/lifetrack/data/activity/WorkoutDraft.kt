/*
 * Holds a workout being entered; only start time, end time and sport type are required, and every
 * other field defaults to null.
 */
package fr.sytavio.lifetrack.data.activity

import java.time.Instant

data class WorkoutDraft(
    val startedAt: Instant,
    val endedAt: Instant,
    val sportType: String,
    val sportLabel: String? = null,
    val kcal: Double? = null,
    val distanceM: Int? = null,
    val avgHr: Int? = null,
    val note: String? = null,
)
