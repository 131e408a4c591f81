/*
 * Decodes a per-sport calorie calibration record from snake_case JSON keys, where every property
 * has a default so absent keys still decode, and converts it to the domain CalibrationType.
 */
package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalibrationTypeDto(
    @SerialName("sport_type") val sportType: String = "other",
    val factor: Double = 1.0,
    @SerialName("factor_label") val factorLabel: String = "",
    @SerialName("factor_source") val factorSource: String = "none",
    @SerialName("observations_count") val observationsCount: Int = 0,
    @SerialName("reference_kcal") val referenceKcal: Double = 0.0,
    @SerialName("measured_kcal") val measuredKcal: Double = 0.0,
    @SerialName("reference_kcal_reported") val referenceKcalReported: Double? = null,
    @SerialName("rest_kcal") val restKcal: Double = 0.0,
    val detail: String = "",
) {
    /**
     * Trims the text fields, turns a blank factorSource into "none", falls back to referenceKcal
     * when the reported value is null, and clamps restKcal at zero, so -12.5 becomes 0.0.
     */
    fun toDomain(): CalibrationType = CalibrationType(
        sportType = sportType,
        factor = factor,
        factorLabel = factorLabel.trim(),
        factorSource = factorSource.trim().ifEmpty { "none" },
        observationsCount = observationsCount,
        referenceKcal = referenceKcal,
        measuredKcal = measuredKcal,
        referenceKcalReported = referenceKcalReported ?: referenceKcal,
        restKcal = restKcal.coerceAtLeast(0.0),
        detail = detail.trim(),
    )
}
