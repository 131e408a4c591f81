/*
 * Holds one weight goal for kotlinx.serialization, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to the defaults: mode maintain, status active, zero weights, null dates and
 * rate.
 */
@Serializable
data class GoalDto(
    val id: Long = 0,
    val mode: String = "maintain",
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("start_weight_kg") val startWeightKg: Double = 0.0,
    @SerialName("target_weight_kg") val targetWeightKg: Double = 0.0,
    @SerialName("target_date") val targetDate: String? = null,
    @SerialName("weekly_rate_kg") val weeklyRateKg: Double? = null,
    val status: String = "active",
)
