/*
 * Holds the backend path strings, plus the Authorization header name and its bearer prefix. Fixed
 * routes are constants, and per-item routes are built by appending one id or date segment to a
 * constant, so an item path shares its collection's prefix: workout(42) gives
 * /api/health/workouts/42. A LocalDate segment comes from its toString, which prints the
 * yyyy-MM-dd form.
 */
package fr.sytavio.lifetrack.data.net

import java.time.LocalDate

/**
 * The backend routes, as constants and path builders — one place carries the wire
 * strings so they cannot drift. Dates ride the path as ISO strings.
 */
object HealthApi {
    const val DASHBOARD = "/api/health/dashboard"

    const val WEIGHTS = "/api/health/weights"
    const val WEIGHTS_STATS = "/api/health/weights/stats"

    const val NUTRITION_ENTRIES = "/api/health/nutrition/entries"

    const val NUTRITION_STATS = "/api/health/nutrition/stats"
    const val NUTRITION_FREQUENTS = "/api/health/nutrition/frequents"
    const val NUTRITION_RECENT = "/api/health/nutrition/recent"
    const val NUTRITION_QUICK_LOG = "/api/health/nutrition/quick-log"

    const val HEART_RATE_STATS = "/api/health/heart-rate/stats"
    const val SLEEP_STATS = "/api/health/sleep/stats"
    const val ACTIVITY_STATS = "/api/health/activity/stats"
    const val ACTIVITY = "/api/health/activity"
    const val WORKOUTS = "/api/health/workouts"

    const val ACTIVITY_CALIBRATION = "/api/health/activity/calibration"
    const val ACTIVITY_CALIBRATION_REFERENCE = "/api/health/activity/calibration/reference"
    const val WORKOUTS_IMPLAUSIBLE = "/api/health/workouts/implausible"
    const val WORKOUTS_REINGEST = "/api/health/workouts/reingest"
    const val CALORIE_RANGE_SETTINGS = "/api/health/calorie-range/settings"

    const val PROFILE = "/api/health/profile"
    const val PHYSIOLOGICAL_STATE = "/api/health/physiological-state"
    const val CHEAT_DAYS = "/api/health/cheat-days"
    const val ACTIVITY_STEPS_GOAL = "/api/health/activity/steps-goal"
    const val TARGETS = "/api/health/targets"
    const val TARGETS_COMPUTE = "/api/health/targets/compute"
    const val GOALS_ACTIVE = "/api/health/goals/active"
    /**
     * Unlike the other constants, this one carries a query string inside the path itself.
     */
    const val GOALS_REPLACE_ACTIVE = "/api/health/goals?replace_active=true"
    const val NUTRITION_DAYS = "/api/health/nutrition/days"
    const val FOODS_CUSTOM = "/api/health/foods/custom"

    const val FOODS_SEARCH = "/api/health/foods/search"

    const val LOGIN = "/api/auth/login"
    const val ME = "/api/auth/me"
    const val AUTHORIZATION_HEADER = "Authorization"
    /**
     * The trailing space separates the scheme from the credential, so the header value is this
     * prefix followed directly by the token.
     */
    const val BEARER_PREFIX = "Bearer "

    /**
     * The date is interpolated through LocalDate.toString, so a day segment always has the
     * yyyy-MM-dd shape.
     */
    fun nutritionDay(day: LocalDate): String = "$NUTRITION_DAYS/$day"

    fun nutritionEntry(entryId: Long): String = "$NUTRITION_ENTRIES/$entryId"

    fun workout(workoutId: Long): String = "$WORKOUTS/$workoutId"

    /**
     * Yields the same path shape as calibrationObservation, and only the meaning of the number
     * differs: 7 gives /api/health/activity/calibration/observations/7 from either builder.
     */
    fun calibrationObservationOfWorkout(workoutId: Long): String =
        "$ACTIVITY_CALIBRATION/observations/$workoutId"

    fun calibrationObservation(observationId: Long): String = "$ACTIVITY_CALIBRATION/observations/$observationId"

    fun cheatDay(day: LocalDate): String = "$CHEAT_DAYS/$day"

    /** The server's page size ceiling. */
    const val MAX_PAGE_SIZE = 200

    /**
     * Unlike the other builders, this one writes its prefix inline instead of reusing a constant,
     * and it inserts the barcode text as given.
     */
    fun foodByBarcode(barcode: String): String = "/api/health/foods/barcode/$barcode"
}
