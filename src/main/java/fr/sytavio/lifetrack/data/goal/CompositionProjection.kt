/*
 * Carries a body composition snapshot and its projection toward a target fat mass; the status
 * string marks availability, and the numeric fields default to null or zero.
 */
package fr.sytavio.lifetrack.data.goal

import java.time.LocalDate

/** Body composition now and as projected toward a target fat mass. */
data class CompositionProjection(
    val status: String,
    val label: String,
    val date: LocalDate? = null,
    val fatMassNowKg: Double? = null,
    val leanMassNowKg: Double? = null,
    val bodyFatPctNow: Double? = null,
    val targetFatMassKg: Double? = null,
    val fatChangeKg: Double? = null,
    val leanChangeKg: Double? = null,
    val points: Int = 0,
) {
    /**
     * This is an exact string match with the constant, so a status differing in case or spacing is
     * not treated as unavailable.
     */
    val isUnavailable: Boolean get() = status == STATUS_UNAVAILABLE

    companion object {
        const val STATUS_UNAVAILABLE = "unavailable"
    }
}
