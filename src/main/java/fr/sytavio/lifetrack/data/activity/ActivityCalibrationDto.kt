package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Maps the raw wire fields (strings) to the domain's value objects ([ReferenceBasis]).
 */
@Serializable
data class ActivityCalibrationDto(
    val factor: Double? = null,
    @SerialName("factor_source") val factorSource: String = "none",
    @SerialName("factor_label") val factorLabel: String? = null,
    @SerialName("factor_detail") val factorDetail: String = "",
    val applies: Boolean = false,
    @SerialName("manual_reference_kcal_per_100") val manualReferenceKcalPer100: Double? = null,
    val types: List<CalibrationTypeDto> = emptyList(),
    val observations: List<CalibrationObservationDto> = emptyList(),
    val candidates: List<CalibrationCandidateDto> = emptyList(),
    @SerialName("preview_window_days") val previewWindowDays: Int = 30,
    @SerialName("preview_measured_kcal") val previewMeasuredKcal: Double = 0.0,
    @SerialName("preview_adjusted_kcal") val previewAdjustedKcal: Double = 0.0,
    val notice: String = "",
    @SerialName("reference_basis") val referenceBasis: String? = null,
    @SerialName("reference_detail") val referenceDetail: String = "",
    @SerialName("preview_alternate_kcal") val previewAlternateKcal: Double? = null,
    @SerialName("preview_alternate_basis") val previewAlternateBasis: String? = null,
) {
    /**
     * Tidies the strings as it converts: a blank factorSource such as "  " becomes "none", a blank
     * factorLabel becomes null, and other text is trimmed. Types and observations keep one entry
     * per item, but candidates whose conversion returns null are dropped. A null referenceBasis is
     * still passed to ofWire, while a null previewAlternateBasis stays null.
     */
    fun toDomain(): ActivityCalibration = ActivityCalibration(
        factor = factor,
        factorSource = factorSource.trim().ifEmpty { "none" },
        factorLabel = factorLabel?.trim()?.takeIf { it.isNotEmpty() },
        factorDetail = factorDetail.trim(),
        applies = applies,
        manualReferenceKcalPer100 = manualReferenceKcalPer100,
        types = types.map { it.toDomain() },
        observations = observations.map { it.toDomain() },
        candidates = candidates.mapNotNull { it.toDomain() },
        previewWindowDays = previewWindowDays,
        previewMeasuredKcal = previewMeasuredKcal,
        previewAdjustedKcal = previewAdjustedKcal,
        notice = notice.trim(),
        referenceBasis = ReferenceBasis.ofWire(referenceBasis),
        referenceDetail = referenceDetail.trim(),
        previewAlternateKcal = previewAlternateKcal,
        previewAlternateBasis = previewAlternateBasis?.let { ReferenceBasis.ofWire(it) },
    )
}
