/*
 * Decodes a day's energy calibration from snake_case JSON and converts it to the domain model.
 * Every field has a default, so missing keys still decode.
 */
package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent object decodes as factor 1.0 with source "none".
 */
@Serializable
internal data class DayEnergyCalibrationDto(
    val factor: Double = 1.0,
    @SerialName("factor_label") val factorLabel: String = "",
    @SerialName("factor_source") val factorSource: String = "none",
    @SerialName("active_kcal_uncalibrated") val activeKcalUncalibrated: Double = 0.0,
    @SerialName("base_kcal") val baseKcal: Double = 0.0,
    @SerialName("delta_kcal") val deltaKcal: Double = 0.0,
    val label: String? = null,
    val detail: String? = null,
    @SerialName("observations_count") val observationsCount: Int = 0,
    val terms: List<DayEnergyCalibrationTermDto> = emptyList(),
) {
    /**
     * Blank label or detail becomes null, for example "  " gives null. A blank factorSource falls
     * back to "none". factorLabel is trimmed but may stay empty.
     */
    fun toDomain() = DayEnergyCalibration(
        factor = factor,
        factorLabel = factorLabel.trim(),
        factorSource = factorSource.trim().ifEmpty { "none" },
        activeKcalUncalibrated = activeKcalUncalibrated,
        baseKcal = baseKcal,
        deltaKcal = deltaKcal,
        label = label?.trim()?.takeIf { it.isNotEmpty() },
        detail = detail?.trim()?.takeIf { it.isNotEmpty() },
        observationsCount = observationsCount,
        terms = terms.map { it.toDomain() },
    )
}
