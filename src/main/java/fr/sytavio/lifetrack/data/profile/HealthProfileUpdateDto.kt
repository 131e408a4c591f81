/*
 * Turns a ProfileDraft into the body of a profile update. The SerialName annotations give the
 * snake_case JSON keys (height_cm, activity_level and so on), while sex, birthdate and timezone
 * keep their own names. Nullable figures pass through as they are.
 */
package fr.sytavio.lifetrack.data.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire form of a [ProfileDraft]: enums are sent as their wire names and the birthdate as an ISO string.
 */
@Serializable
data class HealthProfileUpdateDto(
    @SerialName("height_cm")
    val heightCm: Double,
    val sex: String,
    val birthdate: String,
    @SerialName("activity_level")
    val activityLevel: String,
    val timezone: String,
    @SerialName("water_goal_ml")
    val waterGoalMl: Int?,
    @SerialName("calorie_floor_kcal")
    val calorieFloorKcal: Int?,
    @SerialName("bmr_method")
    val bmrMethod: String?,
) {
    companion object {
        /**
         * A null bmrMethod stays null rather than getting a wire value. LocalDate.toString yields
         * the ISO yyyy-MM-dd form, e.g. 1990-03-07.
         */
        fun of(draft: ProfileDraft) = HealthProfileUpdateDto(
            heightCm = draft.heightCm,
            sex = draft.sex.wire,
            birthdate = draft.birthdate.toString(),
            activityLevel = draft.activityLevel.wire,
            timezone = draft.timezone,
            waterGoalMl = draft.waterGoalMl,
            calorieFloorKcal = draft.calorieFloorKcal,
            bmrMethod = draft.bmrMethod?.wire,
        )
    }
}
