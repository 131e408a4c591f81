package fr.sytavio.lifetrack.data.measurements

import kotlin.math.abs

/**
 * Keeps a site only when it was actually measured.
 *
 * A null is an unanswered site and is left out of the map entirely. The magnitude check drops an
 * infinite or NaN value, and a measured site must be strictly greater than zero.
 */
internal fun MutableMap<MeasurementSite, Double>.putIfMeasured(
    site: MeasurementSite,
    value: Double?,
) {
    // NaN already fails value > 0.0; the magnitude check is what rejects positive infinity.
    if (value != null && abs(value) <= Double.MAX_VALUE && value > 0.0) {
        this[site] = value
    }
}
