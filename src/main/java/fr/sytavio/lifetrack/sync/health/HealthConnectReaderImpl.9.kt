package fr.sytavio.lifetrack.sync.health

import android.util.Log
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ElevationGainedRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import kotlin.reflect.KClass
import kotlinx.coroutines.delay

/**
 * Reads [IngestRecordDto]s from Health Connect.
 *
 * A day resolves to its own local-midnight window ([zone]) and is fetched with time-ranged
 * `readRecords` calls, paged up to [MAX_PAGES]; a fetch that still has a page token afterwards is
 * flagged truncated. Throttled reads are retried with backoff.
 *
 * Older reads are clamped to the last 30 days unless the history permission is granted.
 */
class HealthConnectReaderImpl(
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val clock: () -> Instant = Instant::now,
) : HealthConnectReader {

    /** Stable, order-independent key for a set of types. */
    private fun signatureOf(active: Set<HealthDataType>): String =
        active.map { it.name }.sorted().joinToString(",")

    /** Start and end instants of [day] in [zone]. */
    private fun dayBounds(day: LocalDate): Pair<Instant, Instant> =
        day.atStartOfDay(zone).toInstant() to day.plusDays(1L).atStartOfDay(zone).toInstant()

    private suspend fun <T : Record> readAll(klass: KClass<T>, from: Instant, to: Instant): Page<T> {
        // An empty or inverted range makes no client call and is not reported as truncated.
        if (!from.isBefore(to)) return Page(emptyList(), false)

        val records = mutableListOf<T>()
        var pageToken: String? = null
        var pages = 0
        do {
            val response = withReadRetry("readRecords(${klass.simpleName})") {
                getClient().readRecords(
                    ReadRecordsRequest(
                        recordType = klass,
                        timeRangeFilter = TimeRangeFilter.between(from, to),
                        pageSize = 1000,
                        pageToken = pageToken,
                    ),
                )
            }
            records.addAll(response.records)
            pageToken = response.pageToken
            pages++
        } while (pageToken != null && pages < MAX_PAGES)

        // A remaining page token means the page cap cut the read short.
        return Page(records, pageToken != null)
    }

    /**
     * Runs [block], retrying up to 3 times with exponential backoff when the failure looks like
     * throttling. Permission and argument errors are never retried.
     */
    private suspend fun <T> withReadRetry(what: String, block: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: Throwable) {
                // These are rethrown before the throttle check, even if their message mentions a
                // quota.
                if (e is SecurityException || e is IllegalArgumentException) throw e
                val next = attempt + 1
                // At most three retries, so four calls in all; any failure that does not look
                // throttled is rethrown at once.
                if (next > 3 || !looksThrottled(e)) throw e
                // Backoff doubles from one second: waits of 1 s, 2 s and 4 s before the second,
                // third and fourth call.
                val wait = READ_RETRY_BASE.multipliedBy(1L shl attempt)
                Log.w(TAG, "$what throttled, retrying in ${wait.toMillis()} ms")
                delay(wait.toMillis())
                attempt = next
            }
        }
    }

    /** True when any message in the cause chain mentions a rate limit or quota. */
    private fun looksThrottled(error: Throwable): Boolean {
        // Messages from the whole cause chain are joined, skipping null ones, so a rate-limit
        // wrapped in another exception is still found.
        val text = generateSequence(error) { it.cause }
            .mapNotNull { it.message }
            .joinToString(" ")
            .lowercase(Locale.ROOT)
        return "rate limit" in text || "quota" in text || "rate_limit" in text
    }

    private fun clampToHistoryWindow(from: Instant, granted: Set<String>): Instant {
        if ("android.permission.health.READ_HEALTH_DATA_HISTORY" !in granted) {
            // Thirty days of 24 hours back from the clock instant, not aligned to a local
            // midnight.
            val earliest = clock().minus(Duration.ofDays(30L))
            if (from.isBefore(earliest)) return earliest
        }
        return from
    }

    private fun localDay(instant: Instant): LocalDate = instant.atZone(zone).toLocalDate()

    private class ReadRun {
        val records = mutableListOf<IngestRecordDto>()
        val counts = LinkedHashMap<HealthDataType, Int>()
        var truncated = false

        fun add(type: HealthDataType, produced: List<IngestRecordDto>) {
            // Empty results leave no entry in counts, so only types that produced records appear;
            // LinkedHashMap keeps first-seen order.
            if (produced.isEmpty()) return
            records.addAll(produced)
            counts.merge(type, produced.size, Int::plus)
        }

        // Adds records without touching counts; pair with credit when a type should be counted.
        fun addRecords(produced: List<IngestRecordDto>) {
            records.addAll(produced)
        }

        fun credit(type: HealthDataType, count: Int) {
            // Zero or negative counts are ignored so no zero entries are created.
            if (count <= 0) return
            counts.merge(type, count, Int::plus)
        }
    }

    private data class Page<T : Record>(val records: List<T>, val truncated: Boolean)

    private class SessionEnergyTally {
        var derived = 0
        var missingBasal = 0

        fun add(energy: SessionEnergyResult, totals: ActivityTotals) {
            when {
                // Derived takes priority; missingBasal counts only sessions with no kcal while the
                // activity totals have one.
                energy.isDerived -> derived++

                energy.kcal == null && totals.totalKcal != null -> missingBasal++

                else -> {}
            }
        }
    }

    companion object {
        private const val TAG = "HealthConnectReader"

        private val READ_RETRY_BASE: Duration = Duration.ofSeconds(1L)

        private val ACTIVITY_SOURCES: List<Pair<HealthDataType, KClass<out Record>>> = buildList {
            add(HealthDataType.CALORIES to ActiveCaloriesBurnedRecord::class)

            add(HealthDataType.BASAL_CALORIES to BasalMetabolicRateRecord::class)
        }

        private val INSTANT_METRIC_SOURCES: Map<HealthDataType, KClass<out Record>> = mapOf(
            HealthDataType.STEPS to StepsRecord::class,
            HealthDataType.DISTANCE to DistanceRecord::class,
            HealthDataType.FLOORS to FloorsClimbedRecord::class,
            HealthDataType.ELEVATION_GAINED to ElevationGainedRecord::class,
        )

        private const val MAX_PAGES = 10
    }
}
