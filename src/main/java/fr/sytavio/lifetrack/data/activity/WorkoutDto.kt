/*
 * Converts a synced workout record with snake_case JSON keys into the domain Workout, and
 * toWorkout returns null when the row should yield no workout. Timestamps are parsed with
 * parseInstantLenient. An explicit duration in seconds is preferred over the span between the
 * timestamps. Optional text fields are trimmed, and blank ones become null.
 */
package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Duration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Synced workout row. A missing `ended_at` falls back to `started_at`; hidden rows are skipped. */
@Serializable
data class WorkoutDto(
    val id: Long = 0,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("duration_s") val durationS: Long = 0,
    @SerialName("sport_type") val sportType: String = "other",
    @SerialName("sport_label") val sportLabel: String? = null,
    val kcal: Double? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    val steps: Int? = null,
    @SerialName("avg_hr") val avgHr: Int? = null,
    @SerialName("max_hr") val maxHr: Int? = null,
    @SerialName("avg_speed_kmh") val avgSpeedKmh: Double? = null,
    @SerialName("elevation_m") val elevationM: Int? = null,
    @SerialName("is_hidden") val isHidden: Boolean = false,
    val note: String? = null,
    val source: String = "",
    @SerialName("window_active_kcal") val windowActiveKcal: Double? = null,
    @SerialName("window_total_kcal") val windowTotalKcal: Double? = null,
    @SerialName("kcal_is_derived") val kcalIsDerived: Boolean? = null,
    @SerialName("sport_type_is_declared") val sportTypeIsDeclared: Boolean = false,
) {
    fun toWorkout(): Workout? {
        if (isHidden) return null
        // A start time is required: if parseInstantLenient gives null for startedAt, the whole row
        // is dropped.
        val start = parseInstantLenient(startedAt) ?: return null
        val end = parseInstantLenient(endedAt) ?: start
        // A positive durationS wins even if it disagrees with the timestamps. Otherwise the span
        // is used and clamped at zero, so a start of 10:00 and an end of 09:30 gives ZERO, not
        // minus 30 minutes, and a missing end also gives zero.
        val elapsed = if (durationS > 0) Duration.ofSeconds(durationS)
        else Duration.between(start, end).takeIf { !it.isNegative } ?: Duration.ZERO
        // Numeric and flag fields pass through unchanged, while sportLabel and note are trimmed so
        // that "  " becomes null.
        return Workout(
            id = id,
            startedAt = start,
            endedAt = end,
            duration = elapsed,
            sportType = sportType,
            sportLabel = sportLabel?.trim()?.takeIf { it.isNotEmpty() },
            kcal = kcal,
            distanceM = distanceM,
            steps = steps,
            avgHr = avgHr,
            maxHr = maxHr,
            avgSpeedKmh = avgSpeedKmh,
            elevationM = elevationM,
            note = note?.trim()?.takeIf { it.isNotEmpty() },
            source = source,
            windowActiveKcal = windowActiveKcal,
            windowTotalKcal = windowTotalKcal,
            kcalIsDerived = kcalIsDerived,
            sportTypeIsDeclared = sportTypeIsDeclared,
        )
    }
}
