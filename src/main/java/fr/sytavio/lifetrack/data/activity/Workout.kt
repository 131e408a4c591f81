package fr.sytavio.lifetrack.data.activity

import java.time.Duration
import java.time.Instant

// --- Workouts ---

/**
 * A workout with optional source metrics and one derived field:
 *  - distanceKm computed from distanceM (meters)
 */
data class Workout(
    val id: Long,
    val startedAt: Instant,
    val endedAt: Instant,
    val duration: Duration,
    val sportType: String,
    val sportLabel: String?,
    val kcal: Double?,
    val distanceM: Int?,
    val steps: Int?,
    val avgHr: Int?,
    val maxHr: Int?,
    val avgSpeedKmh: Double?,
    val elevationM: Int?,
    val note: String?,
    val source: String,
    val windowActiveKcal: Double? = null,
    val windowTotalKcal: Double? = null,
    val kcalIsDerived: Boolean? = null,
    val sportTypeIsDeclared: Boolean = false,
) {
    /**
     * True only when source is "manual" in any letter case, so "Manual" or "MANUAL" also count;
     * every other source string is treated as not manual.
     */
    fun isManual(): Boolean = source.equals("manual", ignoreCase = true)

    /** Distance in km when [distanceM] is known, null otherwise. */
    val distanceKm: Double? get() = distanceM?.let { it / 1000.0 }
}
