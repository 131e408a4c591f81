/*
 * Serializable payload for a measured food portion, with snake_case JSON keys for both weights.
 */
package fr.sytavio.lifetrack.sync.food

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each measurement defaults to null, so callers may give any subset of them.
 */
@Serializable
data class MeasuredPortionCreateDto(
    val name: String,
    @SerialName("weight_g") val weightG: Double? = null,
    val count: Int? = null,
    @SerialName("total_weight_g") val totalWeightG: Double? = null,
)
