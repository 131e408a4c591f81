package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.HealthMetricPayload
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.WireFormats
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToInt

/**
 * Aggregates heart-rate data into daily statistics — and streams it in constant memory.
 *
 * Instead of keeping every [HeartRateRecord.Sample], each sample is folded into a small
 * fixed-size **per-day accumulator** the moment it is read; nothing else about a sample survives.
 *
 * Statistics are built only for days the read returned heart-rate data for, so a day without
 * data yields no empty packet.
 *
 * Produced per active day:
 *  - **Daily statistics** — average, minimum and maximum over the day.
 *  - **Resting heart rate** — the Health Connect reading when present, otherwise the 5th
 *    percentile of the day (a robust proxy for the resting *floor* that rejects single bad
 *    samples).
 *  - **Time in zone** — minutes spent below 60, 60–99, 100–139 and 140+ bpm, only when the day
 *    holds enough samples to be meaningful.
 *
 * Samples outside a physiological 20–250 bpm window are ignored entirely, so a misreading can
 * never corrupt a whole day's average, minimum or zones.
 */
internal class HeartRateAggregator(
    private val zone: ZoneId = WireFormats.DEFAULT_ZONE,
) {

    /**
     * Streaming accumulator for one civil day — fixed size, regardless of how many samples the
     * day produced. The [histogram], indexed directly by bpm, is what keeps the resting-HR
     * percentile exact without ever holding the samples themselves.
     */
    private class Bucket {
        var samples = 0
        var sum = 0L
        /**
         * These sentinels are only read when samples is above zero.
         */
        var minBpm = Int.MAX_VALUE
        var maxBpm = Int.MIN_VALUE
        /**
         * The array holds 251 entries, and indices 0–19 always stay zero.
         */
        val histogram = IntArray(MAX_BPM + 1) // index ⇒ bpm, only 20…250 are filled
        var restingSum = 0L
        var restingCount = 0
        val zoneSeconds = LongArray(ZONE_METRICS.size)

        /**
         * Package names of the origins that contributed to this day, each counted once per
         * reading.
         */
        val origins = mutableMapOf<String, Int>()
    }

    // Insertion-ordered; build and summaries sort the days themselves.
    private val buckets = LinkedHashMap<LocalDate, Bucket>()

    val isEmpty: Boolean
        get() = buckets.isEmpty()

    val days: Set<LocalDate> get() = buckets.keys

    fun addAll(records: Iterable<HeartRateRecord>) {
        // Sums, extremes and the histogram do not depend on record order; only origin ties do.
        records.forEach(::add)
    }

    /**
     * Folds one batch of resting readings into the daily resting heart rate, keyed on its local
     * day. When present, a resting reading supersedes the percentile estimate for that day.
     */
    fun addAllResting(records: Iterable<RestingHeartRateRecord>) {
        records.forEach(::addResting)
    }

    fun addResting(record: RestingHeartRateRecord) {
        val bpm = record.beatsPerMinute
        // A reading outside the window leaves no trace, not even an empty bucket.
        if (bpm !in MIN_BPM..MAX_BPM) return
        val bucket = bucketFor(record.time)
        bucket.restingSum += bpm
        bucket.restingCount++
        // A reading's origin is its own source device; fold it so the resting value is labelled
        // like the rest of the day.
        record.metadata.dataOrigin.packageName
            .takeIf { it.isNotBlank() }?.let { bucket.origins.merge(it, 1, Int::plus) }
    }

    fun add(record: HeartRateRecord) {
        // Defensive order: a batch is usually sorted, but never trust it.
        val samples = record.samples.sortedBy { it.time }
        // An empty record creates no bucket and counts no origin.
        if (samples.isEmpty()) return
        // Every sample in this record comes from one source — count it once per sample so a day's
        // origin is the source behind most of its readings, not just of one batch.
        val origin = record.metadata.dataOrigin.packageName.takeIf { it.isNotBlank() }
        for (index in samples.indices) {
            val sample = samples[index]
            val beatsPerMinute = sample.beatsPerMinute
            if (beatsPerMinute !in MIN_BPM..MAX_BPM) continue // ignore sensor glitches wholesale
            // Lossless after the range check, which also keeps the histogram index within 20–250.
            val bpm = beatsPerMinute.toInt()
            // Each sample picks its own day, so one record that spans midnight feeds two buckets.
            val bucket = bucketFor(sample.time)
            bucket.samples++
            bucket.sum += bpm
            if (bpm < bucket.minBpm) bucket.minBpm = bpm
            if (bpm > bucket.maxBpm) bucket.maxBpm = bpm
            bucket.histogram[bpm] = bucket.histogram[bpm] + 1
            // Origins are only counted for samples that passed the bpm window.
            origin?.let { bucket.origins.merge(it, 1, Int::plus) }
            // Weight each sample by how long it lasted (to the next sample, or the read's end for
            // the last) and credit it to the zone it sat in — capped so a gap can't invent minutes.
            val nextAt = samples.getOrNull(index + 1)?.time ?: record.endTime
            // Example: samples at 10:00 and 10:20 credit 300 s, not 1200 s. A read end earlier
            // than the last sample clamps to 0. The whole span goes to the sample's own day, even
            // when it runs past midnight.
            val seconds = Duration.between(sample.time, nextAt).seconds.coerceIn(0L, MAX_SAMPLE_GAP.seconds)
            bucket.zoneSeconds[zoneIndexOf(bpm)] += seconds
        }
    }

    /**
     * Days come out in ascending date order, whatever order they were first seen in.
     */
    fun build(withZones: Boolean = true): List<IngestRecordDto> =
        buckets.entries.sortedBy { it.key }.flatMap { (day, bucket) -> buildDay(day, bucket, withZones) }

    /**
     * One summary row per tracked day, carrying every derived value.
     *
     * Days are listed whenever they hold a reading *or* a resting measurement — so a day the watch
     * only measured its resting heart rate (with no readings during it) still appears, rather than
     * being dropped as "empty".
     */
    fun summaries(): List<DailyHeartRate> = buckets.entries.sortedBy { it.key }.mapNotNull { (day, bucket) ->
        val resting = restingFor(bucket)
        // A day with 1–59 samples and no resting reading is still listed, with resting left null.
        if (bucket.samples == 0 && resting == null) return@mapNotNull null
        DailyHeartRate(
            day = day,
            avgBpm = if (bucket.samples > 0) (bucket.sum.toDouble() / bucket.samples).roundToInt() else null,
            minBpm = if (bucket.samples > 0) bucket.minBpm else null,
            maxBpm = if (bucket.samples > 0) bucket.maxBpm else null,
            restingBpm = resting?.first?.roundToInt(),
            restingMeasured = resting?.second == "measured",
            sampleCount = bucket.samples,
            zoneMinutes = bucket.zoneSeconds.map { (it / 60.0).roundToInt() },
        )
    }

    private fun buildDay(day: LocalDate, bucket: Bucket, withZones: Boolean): List<IngestRecordDto> {
        val out = mutableListOf<IngestRecordDto>()

        // Keeps the records that passed the metric's bounds, dropping the rest.
        fun emit(record: IngestRecordDto?) {
            if (record != null) out += record
        }

        // The source behind most of this day's readings.
        val origin = bucket.origins.maxByOrNull { it.value }?.key

        if (bucket.samples > 0) {
            val avg = bucket.sum.toDouble() / bucket.samples
            emit(metric(HealthMetric.HEART_RATE_AVG, day, avg, "mean", bucket.minBpm.toDouble(),
                bucket.maxBpm.toDouble(), bucket.samples, origin))
            emit(metric(HealthMetric.HEART_RATE_MIN, day, bucket.minBpm.toDouble(), "extremum",
                sampleCount = bucket.samples, origin = origin))
            emit(metric(HealthMetric.HEART_RATE_MAX, day, bucket.maxBpm.toDouble(), "extremum",
                sampleCount = bucket.samples, origin = origin))
        }

        // A measured value counts its resting readings; an estimate counts the day's samples.
        restingFor(bucket)?.let { (value, method) ->
            emit(metric(HealthMetric.HEART_RATE_RESTING, day, value, method,
                sampleCount = bucket.restingCount.takeIf { it > 0 } ?: bucket.samples, origin = origin))
        }

        // Time in zone is only emitted once the day holds enough samples.
        if (withZones && bucket.samples >= MIN_SAMPLES_FOR_ZONES) {
            ZONE_METRICS.forEachIndexed { index, zoneMetric ->
                val minutes = bucket.zoneSeconds[index] / 60.0
                // Zones with no credited time produce no record.
                if (minutes > 0.0) {
                    emit(metric(zoneMetric, day, minutes, "time_in_zone", sampleCount = bucket.samples, origin = origin))
                }
            }
        }
        return out
    }

    /** Builds a metric record, or null when the value is out of bounds for the metric. */
    private fun metric(
        metric: HealthMetric,
        day: LocalDate,
        value: Double,
        method: String,
        minValue: Double? = null,
        maxValue: Double? = null,
        sampleCount: Int? = null,
        origin: String? = null,
    ): IngestRecordDto? {
        // Only this one record is dropped; the day's other metrics are still emitted.
        if (!metric.accepts(value)) return null
        return HealthRecords.metric(
            payload = HealthMetricPayload(
                metric = metric.wire,
                value = HealthRecordMapper.round(value, 1),
                unit = metric.unit,
                day = WireFormats.day(day),
                minValue = minValue,
                maxValue = maxValue,
                sampleCount = sampleCount,
                method = method,
                originApp = origin,
            ),
            externalId = externalId(metric, day),
        )
    }

    /**
     * The day's resting heart rate — the measured reading when present, else the estimated day
     * floor once there is enough data — paired with how it was obtained ("measured" or
     * "estimated_p5"). Null when the day holds nothing to report, so no empty row is produced.
     */
    private fun restingFor(bucket: Bucket): Pair<Double, String>? = when {
        // A measured value is the mean of every in-range resting reading of that day, and it takes
        // precedence over any estimate.
        bucket.restingCount > 0 -> (bucket.restingSum.toDouble() / bucket.restingCount) to "measured"
        bucket.samples >= MIN_SAMPLES_FOR_ESTIMATE -> percentile(bucket, RESTING_PERCENTILE).toDouble() to "estimated_p5"
        else -> null
    }

    /** The [fraction]-percentile bpm of the day, walking the histogram — O(1) regardless of samples. */
    private fun percentile(bucket: Bucket, fraction: Double): Int {
        // The rank is zero-based, so 100 samples at 0.05 give target 5 and the result is the
        // 6th-lowest bpm. The clamp keeps a tiny fraction or sample count inside 0 until samples
        // minus 1; callers only reach here with at least MIN_SAMPLES_FOR_ESTIMATE samples.
        val target = (bucket.samples * fraction).toInt().coerceIn(0, bucket.samples - 1)
        var seen = 0
        for (bpm in MIN_BPM..MAX_BPM) {
            seen += bucket.histogram[bpm]
            // The strict comparison matches the zero-based target: with target 0, the first bpm
            // holding any sample is returned.
            if (seen > target) return bpm
        }
        return bucket.minBpm // unreachable given samples > 0, but total for safety
    }

    /** The day a sample belongs to, in the chosen [zone]. */
    private fun bucketFor(instant: Instant): Bucket {
        // The configured zone decides which day a sample lands in, and through the day, which
        // external id it gets.
        val day = instant.atZone(zone).toLocalDate()
        return buckets.getOrPut(day) { Bucket() }
    }

    companion object {
        /** Lowest bpm accepted as a physiological reading. */
        const val MIN_BPM = 20

        /** Highest bpm accepted as a physiological reading. */
        const val MAX_BPM = 250

        /** Below this many samples a day is too sparse to split into zones. */
        const val MIN_SAMPLES_FOR_ZONES = 20

        /** Minimum samples before a day's resting heart rate is estimated from its readings. */
        const val MIN_SAMPLES_FOR_ESTIMATE = 60

        /**
         * The longest stretch credited to any one sample, so a gap in the data isn't counted as
         * minutes of some zone.
         */
        val MAX_SAMPLE_GAP: Duration = Duration.ofMinutes(5)

        /**
         * Percentile used as the resting-HR proxy: 5th sits just above the single floor reading,
         * so one odd sample can't set the whole day's resting value.
         */
        const val RESTING_PERCENTILE = 0.05

        /** Lower bpm boundary (inclusive) of the light zone. */
        const val ZONE_LIGHT_FROM = 60

        /** Lower bpm boundary (inclusive) of the moderate zone. */
        const val ZONE_MODERATE_FROM = 100

        /** Lower bpm boundary (inclusive) of the intense zone. */
        const val ZONE_INTENSE_FROM = 140

        /** The four time-in-zone buckets, in ascending order, by upper-bpm boundary (exclusive). */
        val ZONE_METRICS = listOf(
            HealthMetric.HEART_RATE_ZONE_REST,       // < 60
            HealthMetric.HEART_RATE_ZONE_LIGHT,      // 60–99
            HealthMetric.HEART_RATE_ZONE_MODERATE,   // 100–139
            HealthMetric.HEART_RATE_ZONE_INTENSE,    // ≥ 140
        )

        /** Which [ZONE_METRICS] bucket a beats-per-minute value falls in — 0 = rest … 3 = intense. */
        fun zoneIndexOf(bpm: Int): Int = when {
            // These boundaries must stay in step with the order of ZONE_METRICS.
            bpm < ZONE_LIGHT_FROM -> 0      // < 60 resting
            bpm < ZONE_MODERATE_FROM -> 1   // 60–99 light
            bpm < ZONE_INTENSE_FROM -> 2    // 100–139 moderate
            else -> 3                       // ≥ 140 intense
        }

        /** Stable external id per metric and day, so re-reading a day yields the same id. */
        fun externalId(metric: HealthMetric, day: LocalDate) = "hc-metric-${metric.wire}-$day"
    }
}
