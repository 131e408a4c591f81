package fr.sytavio.lifetrack.data.activity

import java.time.Instant

/**
 * One row of the calibration picker: a workout with its measured energy,
 * duration and speed.
 *
 * `restKcal` / `restLabel` describe an optional companion REST segment.
 * Default 0.0 / null = no companion.
 */
data class CalibrationCandidate(
    val workoutId: Long,
    val startedAt: Instant?,
    val endedAt: Instant?,
    val sportType: String,
    val sportLabel: String?,
    val measuredKcal: Double,
    val durationS: Int,
    /** Average speed in km/h, or null when unknown. */
    val avgSpeedKmh: Double?,
    val alreadyCalibrated: Boolean,
    /**
     * True when the row's `sportType` was declared by the user, false when it
     * is not.
     */
    val sportTypeIsDeclared: Boolean,
    /** Kcal of the companion REST segment. 0.0 when none. */
    val restKcal: Double = 0.0,
    /** Label of the companion REST segment, null when none. */
    val restLabel: String? = null,
) {
    /**
     * True for walking workouts, which may have been done on a treadmill.
     */
    val mayBeOnTreadmill: Boolean
        get() = sportType == SPORT_WALKING

    companion object {
        /**
         * mayBeOnTreadmill compares sportType to this value exactly, so a walking type with other
         * casing or spelling yields false.
         */
        const val SPORT_WALKING = "walking"
        /**
         * A row already typed with this value is not "walking", so its mayBeOnTreadmill is false.
         */
        const val SPORT_TREADMILL_WALK = "treadmill_walk"
    }
}
