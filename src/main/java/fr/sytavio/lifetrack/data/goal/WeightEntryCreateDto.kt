/*
 * Serializable new weight entry; both fields are required and are written under the snake_case
 * keys measured_at and weight_kg.
 */
package fr.sytavio.lifetrack.data.goal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeightEntryCreateDto(
    @SerialName("measured_at") val measuredAt: String,
    @SerialName("weight_kg") val weightKg: Double,
)
