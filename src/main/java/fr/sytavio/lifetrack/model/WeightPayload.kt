/*
 * Serializable weight reading with snake_case JSON keys; body fat and origin app default to null,
 * so input without those keys still decodes.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeightPayload(
    @SerialName("measured_at") val measuredAt: String,
    @SerialName("weight_kg") val weightKg: Double,
    @SerialName("body_fat_pct") val bodyFatPct: Double? = null,
    @SerialName("origin_app") val originApp: String? = null,
)
