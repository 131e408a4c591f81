package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** @param method See [HealthMetricMethod]. */
@Serializable
data class HealthMetricPayload(
    val metric: String,
    val value: Double,
    val unit: String,
    @SerialName("measured_at") val measuredAt: String? = null,
    val day: String? = null,
    @SerialName("min_value") val minValue: Double? = null,
    @SerialName("max_value") val maxValue: Double? = null,
    @SerialName("sample_count") val sampleCount: Int? = null,
    val method: String? = null,
    @SerialName("origin_app") val originApp: String? = null,
)
