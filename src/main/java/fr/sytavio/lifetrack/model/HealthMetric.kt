/*
 * Ties each metric slug to a unit, a daily flag and an inclusive value range. fromWire turns an
 * incoming slug into an entry, and accepts then checks a value against that entry's bounds, so
 * lookup comes before validation.
 */
package fr.sytavio.lifetrack.model

/**
 * Health-metric slugs with their unit, whether they are daily values, and the
 * accepted value range.
 */
enum class HealthMetric(
    val wire: String,
    val unit: String,
    val daily: Boolean,
    val min: Double,
    val max: Double,
) {
    // Heart
    HEART_RATE_AVG("heart_rate_avg", "bpm", daily = true, min = 20.0, max = 250.0),
    HEART_RATE_MIN("heart_rate_min", "bpm", daily = true, min = 20.0, max = 250.0),
    HEART_RATE_MAX("heart_rate_max", "bpm", daily = true, min = 20.0, max = 250.0),
    /**
     * Resting rate has a tighter upper bound than the other heart rates: accepts(200.0) is false
     * here but true for HEART_RATE_MAX.
     */
    HEART_RATE_RESTING("heart_rate_resting", "bpm", daily = true, min = 20.0, max = 150.0),
    /**
     * Zone values are minutes per day, so the 1440 bound is the minutes in 24 hours.
     */
    HEART_RATE_ZONE_REST("heart_rate_zone_rest_min", "min", daily = true, min = 0.0, max = 1440.0),
    HEART_RATE_ZONE_LIGHT("heart_rate_zone_light_min", "min", daily = true, min = 0.0, max = 1440.0),
    HEART_RATE_ZONE_MODERATE("heart_rate_zone_moderate_min", "min", daily = true, min = 0.0, max = 1440.0),
    HEART_RATE_ZONE_INTENSE("heart_rate_zone_intense_min", "min", daily = true, min = 0.0, max = 1440.0),
    HRV_RMSSD("hrv_rmssd", "ms", daily = false, min = 1.0, max = 300.0),

    // Vitals
    SPO2("spo2", "%", daily = false, min = 50.0, max = 100.0),
    BLOOD_PRESSURE_SYSTOLIC("blood_pressure_systolic", "mmHg", daily = false, min = 40.0, max = 300.0),
    BLOOD_PRESSURE_DIASTOLIC("blood_pressure_diastolic", "mmHg", daily = false, min = 20.0, max = 200.0),
    RESPIRATORY_RATE("respiratory_rate", "rpm", daily = false, min = 3.0, max = 80.0),
    BODY_TEMPERATURE("body_temperature", "°C", daily = false, min = 25.0, max = 45.0),
    BLOOD_GLUCOSE("blood_glucose", "mmol/L", daily = false, min = 0.5, max = 50.0),

    // Other
    LEAN_BODY_MASS("lean_body_mass", "kg", daily = false, min = 5.0, max = 300.0),
    BONE_MASS("bone_mass", "kg", daily = false, min = 0.2, max = 20.0),
    VO2_MAX("vo2_max", "mL/kg/min", daily = false, min = 5.0, max = 100.0),
    /**
     * Elevation is daily and its range starts at 0.0, so a zero reading passes accepts.
     */
    ELEVATION_GAINED("elevation_gained", "m", daily = true, min = 0.0, max = 30000.0);

    companion object {
        /**
         * An exact, case-sensitive scan of entries that returns null for unknown slugs. For
         * example, "spo2" finds SPO2 but "SPO2" finds nothing.
         */
        fun fromWire(value: String): HealthMetric? = entries.firstOrNull { it.wire == value }
    }

    /** True when the value is finite and within this metric's bounds. */
    fun accepts(value: Double): Boolean = value.isFinite() && value in min..max
}
