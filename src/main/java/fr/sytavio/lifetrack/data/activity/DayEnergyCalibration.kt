/*
 * Holds one day's energy calibration: the factor with its label and source, kcal figures,
 * observation count and per-term entries.
 */
package fr.sytavio.lifetrack.data.activity

data class DayEnergyCalibration(
    val factor: Double,
    val factorLabel: String,
    val factorSource: String,
    val activeKcalUncalibrated: Double,
    val baseKcal: Double,
    val deltaKcal: Double,
    val label: String?,
    val detail: String?,
    val observationsCount: Int,
    val terms: List<DayEnergyCalibrationTerm>,
) {
    /**
     * True when at least one term is calibrated; an empty terms list gives false.
     */
    val applies: Boolean get() = terms.any { it.isCalibrated }
}
