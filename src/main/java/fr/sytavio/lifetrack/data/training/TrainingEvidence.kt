package fr.sytavio.lifetrack.data.training

import java.time.Duration
import java.time.Instant

/** A recorded workout: sport, start, duration and optional metrics. */
data class TrainingEvidence(
    val workoutId: Long?,
    val sportType: String,
    val startedAt: Instant,
    val duration: Duration,
    val kcal: Double?,
    val distanceM: Int?,
    val avgHr: Int?,
) {
    /**
     * Null when no distance was recorded; for example, 5230 m gives 5.23 km.
     */
    val distanceKm: Double? get() = distanceM?.div(1000.0)
}
