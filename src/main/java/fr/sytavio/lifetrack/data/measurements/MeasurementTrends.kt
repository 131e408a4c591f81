package fr.sytavio.lifetrack.data.measurements

import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries

/**
 * The **measurement trends** folded from the shared stats envelope — every
 * `*_cm` body-measurement series that exists, keyed by [MeasurementSite], plus
 * the optional US-Navy body-fat series.
 */
data class MeasurementTrends(
    val range: StatsRange,
    /** site -> its series; only sites with at least one point are present. */
    val sites: Map<MeasurementSite, TimeSeries> = emptyMap(),
    /** The derived US-Navy body-fat series; null when it is absent or empty. */
    val navy: TimeSeries? = null,
    /** Server-reported number of measurement records in the range (`count`). */
    val count: Int = 0,
) {
    /** True when there are no sites to draw. */
    val isEmpty: Boolean get() = sites.isEmpty()

    /** The newest value in [site]'s series, or null when it has no series. */
    fun latest(site: MeasurementSite): Double? = sites[site]?.latest
}
