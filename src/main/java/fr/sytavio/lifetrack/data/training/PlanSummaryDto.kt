package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── DTO ───────────────────────────────────────────────────────────────────────

@Serializable
data class PlanSummaryDto(
    val id: Long = 0,
    val name: String? = null,
    @SerialName("starts_on") val startsOn: String? = null,
    @SerialName("ends_on")   val endsOn: String? = null
)
