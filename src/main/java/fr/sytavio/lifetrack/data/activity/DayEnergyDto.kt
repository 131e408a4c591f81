package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of [DayEnergy]. Every field is [kotlinx.serialization.SerialName]-aliased from its
 * snake_case JSON key and has a default, so a payload that omits a field still decodes.
 */
@Serializable
internal data class DayEnergyDto(
    @SerialName("active_kcal") val activeKcal: Double? = null,
    @SerialName("active_source") val activeSource: String? = null,
    @SerialName("aggregate_active_kcal") val aggregateActiveKcal: Double? = null,
    @SerialName("sessions_active_kcal") val sessionsActiveKcal: Double? = null,
    @SerialName("sessions_counted") val sessionsCounted: Int = 0,
    @SerialName("sessions_overlapping_dropped") val sessionsOverlappingDropped: Int = 0,
    @SerialName("sessions_without_window") val sessionsWithoutWindow: Int = 0,
    @SerialName("active_label") val activeLabel: String? = null,
    @SerialName("active_detail") val activeDetail: String? = null,
    val sessions: List<EnergySessionDto> = emptyList(),
    @SerialName("total_kcal_reported") val totalKcalReported: Double? = null,
    @SerialName("total_kcal_accepted") val totalKcalAccepted: Boolean? = null,
    @SerialName("total_kcal_reject_reason") val totalKcalRejectReason: String? = null,
    @SerialName("total_kcal_label") val totalKcalLabel: String? = null,
    @SerialName("total_kcal_notice") val totalKcalNotice: String? = null,
    @SerialName("bmr_kcal") val bmrKcal: Double? = null,
    @SerialName("tdee_kcal") val tdeeKcal: Double? = null,
    @SerialName("tdee_method") val tdeeMethod: String? = null,
    @SerialName("tdee_label") val tdeeLabel: String? = null,
    @SerialName("residual_kcal") val residualKcal: Double = 0.0,
    val calibration: DayEnergyCalibrationDto? = null,
    @SerialName("total_kcal_adjusted") val totalKcalAdjusted: Double? = null,
) {
    /**
     * Maps this wire payload to the domain model ([DayEnergy]). Text fields are trimmed and blank
     * ones become null; a calibration that doesn't apply is dropped.
     */
    fun toDomain(): DayEnergy = DayEnergy(
        activeKcal = activeKcal,
        activeSource = activeSource?.trim()?.takeIf { it.isNotEmpty() },
        aggregateActiveKcal = aggregateActiveKcal,
        sessionsActiveKcal = sessionsActiveKcal,
        sessionsCounted = sessionsCounted,
        sessionsOverlappingDropped = sessionsOverlappingDropped,
        sessionsWithoutWindow = sessionsWithoutWindow,
        activeLabel = activeLabel?.trim()?.takeIf { it.isNotEmpty() },
        activeDetail = activeDetail?.trim()?.takeIf { it.isNotEmpty() },
        sessions = sessions.map { it.toDomain() },
        totalKcalReported = totalKcalReported,
        totalKcalAccepted = totalKcalAccepted,
        totalKcalRejectReason = totalKcalRejectReason?.trim()?.takeIf { it.isNotEmpty() },
        totalKcalLabel = totalKcalLabel?.trim()?.takeIf { it.isNotEmpty() },
        totalKcalNotice = totalKcalNotice?.trim()?.takeIf { it.isNotEmpty() },
        bmrKcal = bmrKcal,
        tdeeKcal = tdeeKcal,
        tdeeMethod = tdeeMethod?.trim()?.takeIf { it.isNotEmpty() },
        tdeeLabel = tdeeLabel?.trim()?.takeIf { it.isNotEmpty() },
        residualKcal = residualKcal,
        calibration = calibration?.toDomain()?.takeIf { it.applies },
        totalKcalAdjusted = totalKcalAdjusted,
    )
}
