package fr.sytavio.lifetrack.data.profile

import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of the health profile. Snake_case on the wire, camelCase in our domain.
 * The server also ships derived fields (`age`, `current_weight_kg`, `bmi`, `bmr_kcal`,
 * `tdee_estimated_kcal`), which are carried over as-is.
 */
@Serializable
data class HealthProfileDto(
    val id: Long = 0,
    @SerialName("height_cm") val heightCm: Double? = null,
    val sex: String? = null,
    val birthdate: String? = null,
    @SerialName("activity_level") val activityLevel: String? = null,
    val timezone: String = "Europe/Paris",
    @SerialName("water_goal_ml") val waterGoalMl: Int? = null,
    @SerialName("calorie_floor_kcal") val calorieFloorKcal: Int? = null,
    @SerialName("bmr_method") val bmrMethod: String? = null,
    @SerialName("bmr_method_effective") val bmrMethodEffective: String? = null,
    val age: Int? = null,
    @SerialName("bmr_kcal") val bmrKcal: Double? = null,
    @SerialName("tdee_estimated_kcal") val tdeeEstimatedKcal: Double? = null,
    @SerialName("current_weight_kg") val currentWeightKg: Double? = null,
    val bmi: Double? = null,
) {
    /** Maps the wire DTO to the domain [HealthProfile]. Returns null if height, sex or
     *  birthdate is missing or malformed. */
    fun toProfile(): HealthProfile? {
        val h = heightCm ?: return null
        val s = Sex.fromWire(sex) ?: return null
        // LocalDate.parse expects ISO yyyy-MM-dd; a malformed date is caught and rejects the
        // profile rather than throwing.
        val b = birthdate?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
        // A missing or unknown activity level does not reject the profile; it falls back to
        // SEDENTARY.
        val a = ActivityLevel.fromWire(activityLevel) ?: ActivityLevel.SEDENTARY
        // Left nullable, so an absent choice stays distinct from DEFAULT.
        val requested = BmrMethod.fromWire(bmrMethod)
        // When the server sends no recognised effective method, fall back to the requested one,
        // then to DEFAULT, so the effective method is never null.
        val effective = BmrMethod.fromWire(bmrMethodEffective)
            ?: BmrMethod.fromWire(bmrMethod)
            ?: BmrMethod.DEFAULT
        return HealthProfile(
            id = id,
            heightCm = h,
            sex = s,
            birthdate = b,
            activityLevel = a,
            timezone = timezone,
            waterGoalMl = waterGoalMl,
            calorieFloorKcal = calorieFloorKcal,
            bmrMethod = requested,
            bmrMethodEffective = effective,
            age = age,
            bmrKcal = bmrKcal,
            tdeeEstimatedKcal = tdeeEstimatedKcal,
            currentWeightKg = currentWeightKg,
            bmi = bmi,
        )
    }
}
