package fr.sytavio.lifetrack.data.activity

/**
 * Calibration of kcal estimates against the device's own figure: either a factor derived from
 * the recorded observations, or a manual factor from one hand-entered reference. [factorSource]
 * tells which one applies.
 */
data class ActivityCalibration(
    val factor: Double?,
    val factorSource: String,
    /** label of the applied factor */
    val factorLabel: String?,
    /** how the applied factor was obtained */
    val factorDetail: String,
    /** whether the applied factor is used at all */
    val applies: Boolean,
    val manualReferenceKcalPer100: Double?,
    val types: List<CalibrationType>,
    val observations: List<CalibrationObservation>,
    val candidates: List<CalibrationCandidate>,
    /** the window the preview covers, in days */
    val previewWindowDays: Int,
    /** measured kcal over the preview window (0 = no preview) */
    val previewMeasuredKcal: Double,
    /** the calibrated kcal over the preview window */
    val previewAdjustedKcal: Double,
    val notice: String,
    /** how the reference estimate is produced */
    val referenceBasis: ReferenceBasis = ReferenceBasis.UNDECLARED,
    /** what the basis resolves to */
    val referenceDetail: String = "",
    /** the preview under another reference basis; null when there is none */
    val previewAlternateKcal: Double? = null,
    val previewAlternateBasis: ReferenceBasis? = null
) {
    /**
     * factorSource is a plain string compared exactly, so any value other than SOURCE_MANUAL,
     * including an unknown one, reads as not manual.
     */
    val isManual: Boolean get() = factorSource == SOURCE_MANUAL
    /** no observation recorded and no manual reference set */
    val isUntouched: Boolean get() = observations.isEmpty() && manualReferenceKcalPer100 == null
    /**
     * Only the measured kcal decides: at zero or below there is no preview, whatever
     * previewAdjustedKcal holds.
     */
    val hasPreview: Boolean get() = previewMeasuredKcal > 0.0
    /** at least one observation exists, so [referenceBasis] is meaningful */
    val hasReferenceArbitration: Boolean get() = observations.isNotEmpty()

    /**
     * The values factorSource is compared against; the comparisons are exact and case-sensitive.
     */
    companion object {
        const val SOURCE_NONE = "none"
        const val SOURCE_OBSERVATIONS = "observations"
        const val SOURCE_MANUAL = "manual"
        /** manual reference, kcal/100 scale */
        const val MANUAL_BASE_KCAL = 100.0
    }
}
