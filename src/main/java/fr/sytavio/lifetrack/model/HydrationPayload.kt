package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `data` for [HealthRecordType.HYDRATION], built through [HealthRecords.hydration].
 */
@Serializable
data class HydrationPayload(
    @SerialName("drunk_at") val drunkAt: String,
    @SerialName("volume_ml") val volumeMl: Int,
    @SerialName("origin_app") val originApp: String? = null,
)
