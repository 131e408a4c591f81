package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `data` for [HealthRecordType.NUTRITION], built through [HealthRecords.nutrition]: one journal
 * entry, with its energy and each macro independently nullable. [meal] is a [MealTypeCode].
 */
@Serializable
data class NutritionPayload(
    @SerialName("logged_at") val loggedAt: String,
    val calories: Double? = null,
    val name: String? = null,
    val brand: String? = null,
    @SerialName("meal_type") val meal: Int? = null,
    val quantity: Double? = null,
    val unit: String? = null,
    @SerialName("protein_g") val protein: Double? = null,
    @SerialName("carbs_g") val carbs: Double? = null,
    @SerialName("fat_g") val fat: Double? = null,
    @SerialName("fiber_g") val fiber: Double? = null,
    @SerialName("sugar_g") val sugar: Double? = null,
    @SerialName("sat_fat_g") val saturatedFat: Double? = null,
    @SerialName("sodium_mg") val sodium: Double? = null,
    @SerialName("origin_app") val originApp: String? = null,
)
