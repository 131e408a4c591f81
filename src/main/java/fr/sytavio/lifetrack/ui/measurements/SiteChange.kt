package fr.sytavio.lifetrack.ui.measurements

import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import java.time.Instant

/** A reading for a site plus its delta vs the previous one (null if there is no previous one). */
data class SiteChange(
    val site: MeasurementSite,
    val value: Double,
    val previous: Double?,
    val previousAt: Instant?,
) {
    /**
     * Current minus previous, so 72.5 after 70.0 gives 2.5; null without a previous.
     */
    val delta: Double? get() = previous?.let { value - it }
}
