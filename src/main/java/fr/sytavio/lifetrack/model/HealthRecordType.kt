/*
 * Pairs each kind of health record with its wire string, parses that string back, and marks four
 * kinds as daily activity.
 */
package fr.sytavio.lifetrack.model

enum class HealthRecordType(val wire: String) {
    WEIGHT("weight"),
    BODY_FAT("body_fat"),
    STEPS("steps"),
    DISTANCE("distance"),
    ACTIVE_CALORIES("active_calories"),
    TOTAL_CALORIES("total_calories"),
    EXERCISE_SESSION("exercise_session"),
    NUTRITION("nutrition"),
    HYDRATION("hydration"),
    SLEEP_SESSION("sleep_session"),
    METRIC("metric");

    fun isDailyActivity(): Boolean =
        this == STEPS || this == DISTANCE || this == ACTIVE_CALORIES || this == TOTAL_CALORIES

    companion object {
        /**
         * Scans entries in declaration order and compares the strings exactly, so an unknown or
         * differently cased string gives null.
         */
        fun fromWire(value: String): HealthRecordType? = entries.firstOrNull { it.wire == value }
    }
}
