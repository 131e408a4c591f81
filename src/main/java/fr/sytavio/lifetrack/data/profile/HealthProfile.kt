package fr.sytavio.lifetrack.data.profile

import java.time.LocalDate

/**
 * single row of the health profile plus derived TDEE, BMR, BMI, age.
 */
data class HealthProfile(
    val id: Long,
    val heightCm: Double,
    val sex: Sex,
    val birthdate: LocalDate,
    val activityLevel: ActivityLevel,
    val timezone: String,
    val waterGoalMl: Int?,
    val calorieFloorKcal: Int?,
    val bmrMethod: BmrMethod?,
    val bmrMethodEffective: BmrMethod,
    val age: Int? = null,
    val bmrKcal: Double? = null,
    val tdeeEstimatedKcal: Double? = null,
    /** current weight (kg). */
    val currentWeightKg: Double? = null,
    val bmi: Double? = null,
) {
    /** the editable inputs as a [ProfileDraft]. */
    fun toDraft() = ProfileDraft(
        heightCm = heightCm,
        sex = sex,
        birthdate = birthdate,
        activityLevel = activityLevel,
        timezone = timezone,
        waterGoalMl = waterGoalMl,
        calorieFloorKcal = calorieFloorKcal,
        bmrMethod = bmrMethod,
    )
}
