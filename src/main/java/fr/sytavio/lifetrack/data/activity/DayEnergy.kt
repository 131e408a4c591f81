/*
 * Holds one day's energy figures: active calories with their chosen source and per-source values,
 * session counts, the reported total with its acceptance outcome, and BMR/TDEE estimates. Only
 * residualKcal, calibration and totalKcalAdjusted have defaults. The two computed flags below read
 * stored fields on each access.
 */
package fr.sytavio.lifetrack.data.activity

data class DayEnergy(
    val activeKcal: Double?,
    val activeSource: String?,
    val aggregateActiveKcal: Double?,
    val sessionsActiveKcal: Double?,
    val sessionsCounted: Int,
    val sessionsOverlappingDropped: Int,
    val sessionsWithoutWindow: Int,
    val activeLabel: String?,
    val activeDetail: String?,
    val sessions: List<EnergySession>,
    val totalKcalReported: Double?,
    val totalKcalAccepted: Boolean?,
    val totalKcalRejectReason: String?,
    val totalKcalLabel: String?,
    val totalKcalNotice: String?,
    val bmrKcal: Double?,
    val tdeeKcal: Double?,
    val tdeeMethod: String?,
    val tdeeLabel: String?,
    val residualKcal: Double = 0.0,
    val calibration: DayEnergyCalibration? = null,
    val totalKcalAdjusted: Double? = null,
) {
    /**
     * Values compared against activeSource by wasReconciled, which is false for SOURCE_AGGREGATE,
     * for null and for any other string.
     */
    companion object {
        const val SOURCE_RECONCILED = "reconciled"
        const val SOURCE_SESSIONS = "sessions"
        const val SOURCE_AGGREGATE = "aggregate"
    }

    /** Une calorie totale brute a-t-elle été reçue (acceptée ou non) ? */
    val hasReportedTotal: Boolean get() = totalKcalReported != null

    /** Vrai lorsque la source active est reconciled OU sessions. */
    val wasReconciled: Boolean
        get() = activeSource == SOURCE_RECONCILED || activeSource == SOURCE_SESSIONS
}
