package fr.sytavio.lifetrack.ui.measurements

import fr.sytavio.lifetrack.data.measurements.BodyMeasurement
import fr.sytavio.lifetrack.data.measurements.MeasurementSite
import fr.sytavio.lifetrack.data.measurements.MeasurementTrends
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries
import fr.sytavio.lifetrack.ui.health.HealthPeriod
import java.time.LocalDate

/**
 * UI state for the Body measurements screen. [history] is newest-first (the
 * first entry is the latest reading); [trends] holds the per-site series; [chartSite]
 * selects which site the trend chart draws.
 * [pendingDeletion] drives the delete confirmation dialog; [staleLabel] is an optional
 * label for stale data.
 */
data class MeasurementsUiState(
    val loading: Boolean = true,
    val period: HealthPeriod = HealthPeriod.QUARTER,
    val range: StatsRange = StatsRange.lastDays(HealthPeriod.QUARTER.days, EPOCH_DAY),
    val history: List<BodyMeasurement> = emptyList(),
    val trends: MeasurementTrends? = null,
    val chartSite: MeasurementSite? = null,
    val form: MeasurementForm? = null,
    val pendingDeletion: BodyMeasurement? = null,
    val saving: Boolean = false,
    val error: String? = null,
    /** Form-local validation error. */
    val formError: String? = null,
    val staleLabel: String? = null,
) {
    /**
     * With history already shown, a reload keeps the list instead of the spinner; an error also
     * hides it.
     */
    val showsLoading: Boolean get() = loading && history.isEmpty() && error == null
    /**
     * The full-screen error appears only when there is no history to show instead.
     */
    val showsError: Boolean get() = error != null && history.isEmpty()

    /** The latest entry (the current reading), or `null` when there is no history. */
    val latest: BodyMeasurement? get() = history.firstOrNull()

    /**
     * The sites with at least one value anywhere in the loaded history, in canonical
     * [MeasurementSite] order.
     */
    val measuredSites: List<MeasurementSite>
        get() = MeasurementSite.entries.filter { site -> history.any { it.get(site) != null } }

    /**
     * The per-site change of the latest entry vs the most recent earlier entry that
     * recorded that same site. The previous value can be older than the immediately
     * preceding entry when that entry has no value for the site.
     */
    fun changes(): List<SiteChange> {
        val latest = latest ?: return emptyList()
        // The latest entry is dropped so it is never compared with itself.
        val prior = history.drop(1)
        // One change per site in the latest entry; with no earlier reading, both previous value
        // and date are null.
        return latest.sites.map { site ->
            val earlier = prior.firstOrNull { it[site] != null }
            latest.values.getValue(site).let { current ->
                SiteChange(site, current, earlier?.get(site), earlier?.measuredAt)
            }
        }
    }

    /** The series of the selected chart site, or `null` when none is available. */
    fun chartSeries(): TimeSeries? = chartSite?.let { trends?.sites?.get(it) }

    companion object {
        /**
         * A fixed date keeps the default range independent of the clock.
         */
        private val EPOCH_DAY: LocalDate = LocalDate.of(1970, 1, 1)
    }
}
