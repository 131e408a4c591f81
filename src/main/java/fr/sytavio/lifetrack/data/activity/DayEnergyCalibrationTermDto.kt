/*
 * Decodes one calibration term from snake_case JSON keys, where every property has a default so an
 * absent key still decodes, and maps it to the domain DayEnergyCalibrationTerm.
 */
package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO backend pour l'étage calibré.
 */
@Serializable
data class DayEnergyCalibrationTermDto(
    val key: String = "",
    val kind: String = "session",
    @SerialName("raw_kcal") val rawKcal: Double = 0.0,
    @SerialName("calibrated_kcal") val calibratedKcal: Double = 0.0,
    @SerialName("delta_kcal") val deltaKcal: Double = 0.0,
    val factor: Double? = null,
    @SerialName("factor_label") val factorLabel: String? = null,
    @SerialName("factor_source") val factorSource: String = "none",
    @SerialName("observations_count") val observationsCount: Int = 0,
    @SerialName("workout_id") val workoutId: Long? = null,
    @SerialName("sport_type") val sportType: String? = null,
    @SerialName("sport_label") val sportLabel: String? = null,
    val source: String? = null,
    @SerialName("duration_s") val durationS: Double? = null,
) {
    /**
     * String fields are trimmed. A blank kind falls back to "session" and a blank factorSource to
     * "none". The optional texts become null when nothing is left after trimming, so sportLabel "
     * " maps to null. Numbers pass through unchanged, so deltaKcal is not recomputed from rawKcal
     * and calibratedKcal.
     */
    fun toDomain(): DayEnergyCalibrationTerm = DayEnergyCalibrationTerm(
        key = key.trim(),
        kind = kind.trim().ifEmpty { "session" },
        rawKcal = rawKcal,
        calibratedKcal = calibratedKcal,
        deltaKcal = deltaKcal,
        factor = factor,
        factorLabel = factorLabel?.trim()?.takeIf { it.isNotEmpty() },
        factorSource = factorSource.trim().ifEmpty { "none" },
        observationsCount = observationsCount,
        workoutId = workoutId,
        sportType = sportType?.trim()?.takeIf { it.isNotEmpty() },
        sportLabel = sportLabel?.trim()?.takeIf { it.isNotBlank() },
        source = source?.trim()?.takeIf { it.isNotEmpty() },
        durationS = durationS,
    )
}
