/*
 * Holds the figures the editor submits. Every field except height, sex and birthdate has a
 * default.
 */
package fr.sytavio.lifetrack.data.profile

import java.time.LocalDate

/**
 * What the profile editor submits.
 */
data class ProfileDraft(
    val heightCm: Double,
    val sex: Sex,
    val birthdate: LocalDate,
    val activityLevel: ActivityLevel = ActivityLevel.SEDENTARY,
    val timezone: String = DEFAULT_TIMEZONE,
    val waterGoalMl: Int? = DEFAULT_WATER_GOAL_ML,
    val calorieFloorKcal: Int? = null,
    val bmrMethod: BmrMethod? = null,
) {
    companion object {
        /**
         * This zone id string is not validated here.
         */
        const val DEFAULT_TIMEZONE = "Europe/Paris"
        /**
         * Passing null explicitly keeps the water goal null instead of 2000.
         */
        const val DEFAULT_WATER_GOAL_ML = 2000
    }
}
