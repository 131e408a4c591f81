package fr.sytavio.lifetrack.data.weight

import java.time.Instant

/**
 * A single weight measurement.
 *
 * [source] tells where the value comes from: [SOURCE_MANUAL] for user input
 * (see [isManual]).
 *
 * [comparison] is the optional evolution data attached to this weigh-in.
 */
data class WeighIn(
    val id: Long,
    val measuredAt: Instant,
    val weightKg: Double,
    val bodyFatPct: Double? = null,
    val muscleMassKg: Double? = null,
    val waterPct: Double? = null,
    val note: String? = null,
    val source: String = "",
    val comparison: WeighInComparison? = null,
) {
    /**
     * True when the user entered the measurement by hand. An empty source is
     * treated as manual.
     */
    val isManual: Boolean get() = source.isEmpty() || source == SOURCE_MANUAL

    companion object {
        /**
         * isManual compares against this exactly, case included. Any other non-empty source, even
         * a differently cased spelling, is treated as not manual.
         */
        const val SOURCE_MANUAL = "manual"
    }
}
