package fr.sytavio.lifetrack.sync.health

import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.WeightRecord
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import java.time.Duration
import java.time.Instant
import java.time.ZoneId

/**
 * The Health Connect data source: reads one watermark window, aggregates heart rate / body
 * fat per local day, and maps everything read into wire records.
 */
class HealthConnectReaderImpl(
    private val healthConnectClient: HealthConnectClient,
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val clock: () -> Instant = Instant::now,
    /**
     * Where the day summaries that were read are remembered for the health screen; `null`
     * when nothing is to be remembered.
     */
    private val local: HealthLocalStore? = null,
) : HealthConnectReader {

    override suspend fun readDelta(state: DeltaState, active: Set<HealthDataType>): ReadDeltaResult {
        // A new feed reader is created on every call.
        return when (val read = HealthConnectChangeFeedReader(healthConnectClient).read(state, active)) {
            is ChangeFeedRead.Complete -> ReadDeltaResult.Metrics(mapChanges(read.changes), read.nextState)
            // Finish this window on the clock, then start again on the next token.
            is ChangeFeedRead.ResyncRequired -> readMetricsWindow(read.from, clock(), active, read.nextState)
            // Expired token: everything from the caller's watermark until now is read through
            // the clock, and no token is kept.
            is ChangeFeedRead.TokenExpired -> readMetricsWindow(read.from, clock(), active, null)
        }
    }

    /** True while no known [feedState] shows data that was once readable. */
    private fun isFirstRead(feedState: DeltaState): Boolean = when (feedState) {
        is DeltaState.NoneStored -> true
        is DeltaState.Active -> !feedState.isPermissionLoss
        is DeltaState.Paused -> !feedState.isPermissionLoss
        is DeltaState.TokenExpired -> !feedState.isPermissionLoss
        else -> false
    }

    /**
     * Any exception thrown while reading becomes a failed Result instead of propagating.
     */
    override suspend fun readWindow(
        from: Instant,
        to: Instant,
        active: Set<HealthDataType>,
    ): Result<DeviceSnapshot> = runCatching {
        // A fresh accumulator per call, so nothing carries over between windows.
        val run = ReadRun()
        // The explicit function type selects the DailyTotals overload of addAll out of the two.
        val addAll: (DailyTotals) -> Unit = run::addAll

        // --- Daily totals: fetched when the user enabled the type.
        if (HealthDataType.STEPS in active) addAll(aggregatedDailySteps(from, to))
        if (HealthDataType.ACTIVE_ENERGY in active) addAll(aggregatedDailyCalories(from, to))
        if (HealthDataType.ACTIVE_MINUTES in active) addAll(aggregatedActiveMinutes(from, to))
        if (HealthDataType.RESTING_METABOLISM in active) addAll(aggregatedRestingMetabolism(from, to))
        // Today's sleep, from the aggregated history.
        aggregatedSleepToday(SleepHistory.days(), run)

        readRecords(from, to, active, run)

        DeviceSnapshot(
            dailySteps = run.steps,
            dailyActiveEnergyCal = run.activeEnergy,
            dailyActiveMinutes = run.activeMinutes,
            restingMetabolismKcal = run.restingMetabolism,
            records = run.records,
            heartRateDays = run.heartRateDays,
            readCounts = run.readCounts,
            truncated = run.truncated,
            sourceTimeZone = zone,
        )
    }

    /**
     * The accumulator of one [readWindow]: one `addRecords`/`add`/`credit` per data type, hence
     * a mirror of [DeviceSnapshot] — this keeps the reading function at one line per type however
     * many types exist.
     */
    private class ReadRun {
        var steps: JsonArray = JsonArray(0)
            private set
        var activeEnergy: JsonArray = JsonArray(0)
            private set
        var activeMinutes: JsonArray = JsonArray(0)
            private set
        var restingMetabolism: JsonArray = JsonArray(0)
            private set
        var records: List<IngestRecordDto> = emptyList()
            private set
        var heartRateDays: List<DailyHealthSummary> = emptyList()
            private set
        var readCounts: Map<HealthDataType, Int> = emptyMap()
            private set
        var truncated = false

        fun addAll(daily: DailyTotals) {
            steps = daily.steps
            activeEnergy = daily.activeEnergy
            activeMinutes = daily.activeMinutes
            restingMetabolism = daily.restingMetabolism
        }

        fun addRecords(mapped: List<IngestRecordDto>) {
            // Each call builds a new list instead of mutating the old one, so a list already read
            // from [records] never changes afterwards.
            records = records + mapped
        }

        fun add(type: HealthDataType, mapped: List<IngestRecordDto>) {
            addRecords(mapped)
            credit(type, mapped.size)
        }

        fun addAll(agg: HeartRateAggregation) {
            addRecords(agg.records)
            heartRateDays = agg.dailySummaries
            agg.readCounts.forEach { (type, count) -> credit(type, count) }
            // Truncation is sticky: once any source reports it, later sources cannot reset it to
            // false.
            truncated = truncated || agg.truncated
        }

        fun credit(type: HealthDataType, count: Int) {
            // Counts accumulate per type rather than replace. Crediting HEART_RATE with 120 and
            // then 30 leaves 150, and a count of 0 still creates an entry.
            readCounts = readCounts + (type to (readCounts.getOrDefault(type, 0) + count))
        }
    }

    /**
     * Direct reading for weight / body fat over the last seven days.
     *
     * No changes token is used: the window is anchored on [clock].
     */
    private suspend fun weighInCatchUp(active: Set<HealthDataType>, run: ReadRun) {
        val wantWeight = HealthDataType.WEIGHT in active
        val wantBodyFat = HealthDataType.BODY_FAT in active
        // Returns without reading anything, or calling the clock, when neither type is active.
        if (!wantWeight && !wantBodyFat) return
        // This window ignores the caller's from/to. It always covers the seven days up to the
        // clock.
        val to = clock()
        val from = to - Duration.ofDays(7)

        // Body fat first: a weigh-in matches the composition of its own moment.
        val bodyFat = if (wantBodyFat) readAll(BodyFatRecord::class, from, to).records else emptyList()

        // The body-fat list is read once and serves both weight matching and its own records.
        // Weights the mapper returns null for are dropped and not credited.
        if (wantWeight) {
            run.add(
                HealthDataType.WEIGHT,
                readAll(WeightRecord::class, from, to).records.mapNotNull { weight ->
                    HealthRecordMapper.weight(weight, HealthRecordMapper.matchBodyFat(weight, bodyFat))
                },
            )
        }
        // Body fat is credited with mapped records only, so discarded readings are not counted.
        if (wantBodyFat) run.add(HealthDataType.BODY_FAT, mapBodyFat(bodyFat))
    }

    // --- Heart rate and resting heart rate: one aggregation. ---

    private suspend fun readHeartRate(from: Instant, to: Instant, active: Set<HealthDataType>, run: ReadRun) {
        val wantHeartRate = HealthDataType.HEART_RATE in active
        val wantResting = HealthDataType.RESTING_HEART_RATE in active
        if (!wantHeartRate && !wantResting) return

        // A new aggregator per read, built with [zone] so day boundaries follow local days.
        val aggregator = HeartRateAggregator(zone)
        if (wantHeartRate) {
            val page = readAll(HeartRateRecord::class, from, to)
            run.truncated = run.truncated || page.truncated
            run.credit(HealthDataType.HEART_RATE, page.records.size)
            // A truncated page is still credited and aggregated with the records it did return.
            // The note carries that partial count.
            if (page.truncated) {
                noteDiscard(HealthDataType.HEART_RATE, HealthDiscardReason.READ_TRUNCATED, page.records.size, "more pages remain")
            }
            aggregator.addAll(page.records)
        }
        if (wantResting) {
            val page = readAll(RestingHeartRateRecord::class, from, to)
            run.truncated = run.truncated || page.truncated
            run.credit(HealthDataType.RESTING_HEART_RATE, page.records.size)
            aggregator.addAllResting(page.records)
        }
        // Remember the freshly read day summaries, then hand the aggregated records to the run.
        rememberHeartRate(aggregator)
        // Summaries are stored before the records are built and added.
        run.addRecords(aggregator.build(wantHeartRate))
    }

    /**
     * Day summaries that were read are remembered for the health screen. Only reached after a
     * successful read.
     */
    private fun rememberHeartRate(aggregator: HeartRateAggregator) {
        val days = aggregator.summaries()
        // Skips the store write both when no day was aggregated and when there is no store.
        if (days.isNotEmpty()) local?.putDays(days.map(DailyHealthSummary::ofHeartRate))
    }

    /**
     * One record per body-fat entry.
     *
     * Per-record defects are counted per reason and noted once per reason; each discarded
     * reading is logged.
     */
    private fun mapBodyFat(records: List<BodyFatRecord>): List<IngestRecordDto> {
        val mapped = mutableListOf<IngestRecordDto>()
        val defects = mutableMapOf<HealthDiscardReason, Int>()
        for (record in records) {
            when (val result = HealthRecordMapper.bodyFat(record)) {
                is BodyFatMapping.Mapped -> mapped.add(result.record)
                is BodyFatMapping.Discarded -> {
                    // The first defect of a reason stores 1, and each later one adds 1.
                    defects.merge(result.reason, 1, Int::plus)
                    Log.w("HealthConnectReader", "Body fat discarded (${result.reason}): ${result.percentage} % at ${record.time} from ${record.metadata.dataOrigin.packageName}")
                }
            }
        }
        // One note per reason carries its total. For example, three readings discarded for the
        // same reason yield one note with count 3.
        for ((reason, count) in defects) noteDiscard(HealthDataType.BODY_FAT, reason, count, null)
        return mapped
    }

    /**
     * The bodyFat record closest to [at] in the matching window, or `null` when body fat is not
     * active or none was read.
     */
    private suspend fun readBodyFatAround(at: Instant, active: Set<HealthDataType>): BodyFatRecord? {
        if (HealthDataType.BODY_FAT !in active) return null
        // The window is symmetric, twice BODY_FAT_MATCH_WINDOW wide, centred on [at].
        val records = readAll(
            BodyFatRecord::class,
            at - HealthRecordMapper.BODY_FAT_MATCH_WINDOW,
            at + HealthRecordMapper.BODY_FAT_MATCH_WINDOW,
        ).records
        // Distance is absolute, so a reading before [at] counts the same as one after it. On a tie
        // the first record in list order wins, and an empty read gives null.
        return records.minByOrNull { Duration.between(at, it.time).abs() }
    }

    /** Maps each record through [HealthMetricMapper]; discarded values are logged and counted per reason. */
    private fun mapMetrics(type: HealthDataType, records: List<Record>): List<IngestRecordDto> {
        val mapped = mutableListOf<IngestRecordDto>()
        val defects = mutableMapOf<HealthDiscardReason, Int>()
        for (record in records) {
            // A single record can yield several results, each mapped or discarded on its own.
            for (result in HealthMetricMapper.map(record)) {
                when (result) {
                    is MetricMapping.Mapped -> mapped.add(result.record)
                    is MetricMapping.Discarded -> {
                        defects.merge(result.reason, 1, Int::plus)
                        Log.w("HealthConnectReader", "${result.metric.wire} discarded (${result.reason}): ${result.value}")
                    }
                }
            }
        }
        // Discards are noted under the caller's [type], whatever metric the mapper reported.
        for ((reason, count) in defects) noteDiscard(type, reason, count, null)
        return mapped
    }

}
