/*
 * Describes one term of a day's energy calibration, either residual or per-session, pairing raw
 * and calibrated kcal with the factor used; the flags below derive from kind, factor and source.
 */
package fr.sytavio.lifetrack.data.activity

data class DayEnergyCalibrationTerm(
    val key: String,
    val kind: String,
    val rawKcal: Double,
    val calibratedKcal: Double,
    val deltaKcal: Double,
    val factor: Double?,
    val factorLabel: String?,
    val factorSource: String,
    val observationsCount: Int,
    val workoutId: Long?,
    val sportType: String?,
    val sportLabel: String?,
    val source: String?,
    val durationS: Double?,
) {
    val isResidual: Boolean
        get() = kind == KIND_RESIDUAL

    val isCalibrated: Boolean
        get() = factor != null

    /**
     * True when source equals "manual" in any letter case; a null source gives false.
     */
    val isManual: Boolean
        get() = source.equals("manual", ignoreCase = true)

    companion object {
        const val KIND_RESIDUAL = "residual"
        const val KIND_SESSION = "session"
    }
}
