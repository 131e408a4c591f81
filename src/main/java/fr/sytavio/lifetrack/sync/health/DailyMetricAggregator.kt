package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.ElevationGainedRecord
import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.HealthMetricMethod
import fr.sytavio.lifetrack.model.HealthMetricPayload
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.WireFormats
import java.time.LocalDate
import java.time.ZoneId

/**
 * Collects the per-day SUM of one measurement, then emits ONE aggregate metric record per day
 * on [build]. [build] drops days whose total fails the metric's plausibility bound. External
 * id: the shared [HeartRateAggregator.externalId] grammar.
 */
class DailyMetricAggregator(
    private val metric: HealthMetric,
    /** Zone in which each record's start time is assigned to a day. */
    private val zone: ZoneId = WireFormats.DEFAULT_ZONE,
) {
    /**
     * Insertion order is irrelevant, because build sorts by day.
     */
    private val totals = linkedMapOf<LocalDate, Double>()

    /** Counts records per source app across all days so [build] can stamp the dominant
     *  contributor. */
    private val origins = mutableMapOf<String, Int>()

    val isEmpty: Boolean get() = totals.isEmpty()

    /**
     * Adds the gain of [record] to the day of its start time. Non-finite or negative gains
     * are ignored; records without a package name are not counted as an origin.
     */
    fun addElevation(record: ElevationGainedRecord) {
        val meters = record.elevation.inMeters
        // NaN, infinite and negative gains are skipped before both the total and the origin count,
        // so they add to no day and credit no app.
        if (meters.isFinite() && meters >= 0.0) {
            val day = record.startTime.atZone(zone).toLocalDate()
            // Sums per day: gains of 12.0 and 3.5 starting on the same day give 15.5. A gain that
            // crosses midnight counts entirely toward its start day.
            totals.merge(day, meters, Double::plus)
            val packageName = record.metadata.dataOrigin.packageName
            if (!packageName.isBlank()) {
                origins.merge(packageName, 1, Int::plus)
            }
        }
    }

    fun addAllElevation(records: Iterable<ElevationGainedRecord>) {
        for (record in records) {
            addElevation(record)
        }
    }

    /** One record per day with data, chronologically. */
    fun build(): List<IngestRecordDto> {
        // The bound applies to the day total, not to each record, so many small gains can together
        // drop the whole day.
        return totals.entries.sortedBy { it.key }.mapNotNull { (day, total) ->
            if (!metric.accepts(total)) {
                return@mapNotNull null
            }
            // The origin is the app with the most records over all days, not per day. On a tie,
            // the app seen first wins.
            HealthRecords.metric(
                HealthMetricPayload(
                    metric = metric.wire,
                    value = HealthRecordMapper.round(total, 1),
                    unit = metric.unit,
                    day = WireFormats.day(day),
                    method = HealthMetricMethod.SUM,
                    originApp = origins.entries.maxByOrNull { it.value }?.key,
                ),
                externalId = HeartRateAggregator.externalId(metric, day),
            )
        }
    }
}
