package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId

class HealthConnectReaderImpl(
    private val zone: ZoneId,
    private val clock: () -> Instant,
) : HealthConnectReader {

    /**
     * Re-aggregates the 14 most recent of the given days, one aggregate request
     * per day, and builds the day rows from the results.
     */
    private suspend fun reaggregateDays(
        days: Set<LocalDate>,
        active: Set<HealthDataType>,
    ): List<IngestRecordDto> {
        if (days.isEmpty()) return emptyList()
        val aggregator = DailyActivityAggregator()
        // Only the 14 newest days are re-aggregated. Older days in the set are dropped without a
        // request.
        for (day in days.sortedDescending().take(14)) {
            val (dayStart, dayEnd) = dayBounds(day)
            aggregator.add(day, aggregateActivity(dayStart, dayEnd, active))
        }
        return aggregator.build()
    }

    /** Sums the activity metrics over `[from, to)`. */
    private suspend fun aggregateActivity(
        from: Instant,
        to: Instant,
        active: Set<HealthDataType>,
        metrics: Set<AggregateMetric<*>> = ActivityAggregation.metricsFor(active),
    ): ActivityTotals {
        // No metrics or an empty range yields EMPTY without calling the client.
        if (metrics.isEmpty() || !from.isBefore(to)) return ActivityTotals.EMPTY
        val result = withReadRetry("aggregate(activity)") {
            getClient().aggregate(
                AggregateRequest(
                    metrics = metrics,
                    timeRangeFilter = TimeRangeFilter.between(from, to),
                ),
            )
        }
        return ActivityTotals.of(result)
    }

    /**
     * Every local day from [firstDay] through the local day of [to] that has
     * activity, with the sums taken from a Health Connect aggregate grouped by
     * one-day periods.
     */
    private suspend fun aggregateActivityByDay(
        firstDay: LocalDate,
        to: Instant,
        active: Set<HealthDataType>,
    ): Map<LocalDate, ActivityTotals> {
        val metrics = ActivityAggregation.metricsFor(active)
        val lastDay = to.atZone(zone).toLocalDate()
        if (metrics.isEmpty() || lastDay.isBefore(firstDay)) return emptyMap()
        val results = withReadRetry("aggregateGroupByPeriod(activity)") {
            getClient().aggregateGroupByPeriod(
                AggregateGroupByPeriodRequest(
                    metrics = metrics,
                    timeRangeFilter = TimeRangeFilter.between(
                        firstDay.atStartOfDay(),
                        lastDay.plusDays(1).atStartOfDay(),
                    ),
                    timeRangeSlicer = Period.ofDays(1),
                ),
            )
        }
        val byDay = mutableMapOf<LocalDate, ActivityTotals>()
        for (bucket in results) {
            val totals = ActivityTotals.of(bucket.result)
            // Empty buckets are skipped, so days without activity get no entry.
            if (totals.isEmpty) continue
            // `startTime` is a LocalDateTime; its date is the day the bucket covers.
            val day = bucket.startTime.toLocalDate()
            // Buckets that share a date are summed rather than overwritten.
            byDay[day] = byDay[day]?.mergedWith(totals) ?: totals
        }
        return byDay
    }

    private fun firstAggregatableDay(from: Instant, granted: Set<String>): LocalDate {
        val fromDay = from.atZone(zone).toLocalDate()
        if ("android.permission.health.READ_HEALTH_DATA_HISTORY" in granted) return fromDay
        // Without the history permission, only the last 30 days may be aggregated.
        val lastFullDay = clock().minus(Duration.ofDays(30)).atZone(zone)
        // If the instant 30 days back falls exactly on local midnight, that whole day is inside
        // the window. Otherwise the first full day is the next one. For example, 10:00 on the 31st
        // minus 30 days gives 10:00 on the 1st, so the window starts on the 2nd.
        val windowDay = if (lastFullDay.toLocalTime() == LocalTime.MIDNIGHT) {
            lastFullDay.toLocalDate()
        } else {
            lastFullDay.toLocalDate().plusDays(1)
        }
        // Use the later of the requested start day and the window's first day.
        return if (fromDay.isAfter(windowDay)) fromDay else windowDay
    }

    /** Credits each activity type by the number of day rows that actually carry it. */
    private fun creditActivity(
        run: ReadRun,
        byDay: Map<LocalDate, ActivityTotals>,
        active: Set<HealthDataType>,
    ) {
        for (type in ActivityAggregation.TYPES) {
            // Inactive types are never credited, not even with zero.
            if (type in active) run.credit(type, byDay.values.count { it.has(type) })
        }
    }

}
