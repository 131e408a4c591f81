package fr.sytavio.lifetrack.sync.health

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.changes.DeletionChange
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.BoneMassRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ElevationGainedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.HealthReadResult
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay


/**
 * When set, the client every reader uses instead of the provider's, and Health Connect counts as
 * available. Health Connect is a system service: tests put connect-testing's fake client here.
 */
@Volatile
var healthConnectClientOverride: HealthConnectClient? = null

/**
 * Reads health and activity data from Health Connect.
 *
 * Records are read through a lazily created [HealthConnectClient]; when a
 * [HealthLocalStore] is supplied it also serves as the [HealthReadJournal].
 */
class HealthConnectReaderImpl(
    private val context: Context,
    private val zone: ZoneId = WireFormats.DEFAULT_ZONE,
    private val clock: () -> Instant = { Instant.now() },
    private val preferences: HealthDataPreferences = HealthDataPreferences.fixed(),
    /** Optional store that also acts as the read journal. `null` → no journal. */
    private val local: HealthLocalStore? = null,
) : HealthConnectReader {
    // Created on first use, so building this reader never contacts the provider; availability()
    // relies only on the static status check.
    private val providerClient: HealthConnectClient by lazy { HealthConnectClient.getOrCreate(context) }
    private val client: HealthConnectClient get() = healthConnectClientOverride ?: providerClient

    // A non-null store is itself a HealthReadJournal. Without a store, the no-op journal is used.
    // The getter re-evaluates on every access.
    private val journal: HealthReadJournal
        get() = local ?: HealthReadJournal.NONE

    // Recomputed on each read, so changes to the enabled data types show up in the next permission
    // request.
    override val requiredPermissions: Set<String>
        get() = HealthPermissions.requestable(preferences.enabled())

    // -- availability & permissions ------------------------------------------

    override fun availability(): HealthConnectAvailability =
        when (runCatching { healthConnectClientOverride?.let { HealthConnectClient.SDK_AVAILABLE } ?: HealthConnectClient.getSdkStatus(context) }.getOrNull()) {
            // A thrown status check becomes null and, like any unrecognised status code, falls
            // through to NOT_SUPPORTED.
            HealthConnectClient.SDK_AVAILABLE ->
                HealthConnectAvailability.AVAILABLE

            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED ->
                HealthConnectAvailability.UPDATE_REQUIRED

            HealthConnectClient.SDK_UNAVAILABLE ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On API 34+ the platform provider ships with the OS, so
                    // "unavailable" means the device cannot provide it.
                    HealthConnectAvailability.NOT_SUPPORTED
                } else {
                    // Below API 34 Health Connect is a separate app that may
                    // simply not be installed.
                    HealthConnectAvailability.NOT_INSTALLED
                }

            else -> HealthConnectAvailability.NOT_SUPPORTED
        }

    override suspend fun grantedPermissions(): Set<String> =
        try {
            // The client is created here on first use, so a failure to create it is also caught
            // below.
            client.permissionController.getGrantedPermissions()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Log.w(TAG, "Could not read granted permissions", t)
            // Any other failure is reported as nothing granted, so callers treat the data as
            // unreadable instead of seeing an exception.
            emptySet()
        }

    override suspend fun readWindow(from: Instant, to: Instant): HealthReadResult {
        val granted = client.permissionController.getGrantedPermissions()
        // Only read types that are both granted and recognised (see activeTypes); with none,
        // the window reads empty.
        val active = activeTypes(granted)
        if (active.isEmpty()) {
            return HealthReadResult(emptyList(), null)
        }
        // Clamp the start of the window to the readable history; if nothing is left, the
        // window reads empty.
        val windowFrom = clampToHistoryWindow(from, granted)
        // A window where the clamped start equals `to` also counts as empty, since every read
        // covers the half-open range [windowFrom, to).
        if (!windowFrom.isBefore(to)) {
            return HealthReadResult(emptyList(), null)
        }
        val run = ReadRun()

        // Daily activity totals, aggregated per day from the first aggregatable day up to `to`.
        val firstDay = firstAggregatableDay(from, granted)
        // Daily activity starts from firstAggregatableDay(from, …), which is given the unclamped
        // `from`, not windowFrom, so its range can differ from the per-record reads below.
        val byDay = aggregateActivityByDay(firstDay, to, active)
        // The aggregated day totals are added to the run before creditActivity is given the same
        // byDay map.
        val aggregator = DailyActivityAggregator().apply { addAll(byDay) }
        run.addRecords(aggregator.build())
        creditActivity(run, byDay, active)

        // WEIGHT and BODY_FAT are paired (each weight is matched against the body-fat records),
        // so body fat is read first and both are read over [windowFrom, to).
        val bodyFatPage =
            if (HealthDataType.BODY_FAT in active) readAll(BodyFatRecord::class, windowFrom, to) else null
        // Truncation only accumulates: once any page is truncated, run.truncated stays true for
        // the rest of the run.
        bodyFatPage?.let { run.truncated = run.truncated || it.truncated }
        if (HealthDataType.WEIGHT in active) {
            val weightPage = readAll(WeightRecord::class, windowFrom, to); run.truncated = run.truncated || weightPage.truncated
            // With BODY_FAT not active, this list is empty, so each weight is matched against no
            // body-fat records.
            val fatRecords = bodyFatPage?.records.orEmpty()
            run.add(
                HealthDataType.WEIGHT,
                weightPage.records.mapNotNull { w -> HealthRecordMapper.weight(w, HealthRecordMapper.matchBodyFat(w, fatRecords)) }
            )
        }
        // Body-fat records are added after the weights and whether or not WEIGHT is active, so one
        // body-fat page serves both uses.
        bodyFatPage?.let { run.add(HealthDataType.BODY_FAT, mapBodyFat(it.records)) }

        if (HealthDataType.HYDRATION in active) {
            val hydrationPage = readAll(HydrationRecord::class, windowFrom, to)
            run.truncated = run.truncated || hydrationPage.truncated
            run.add(
                HealthDataType.HYDRATION,
                hydrationPage.records.mapNotNull { hydration -> HealthRecordMapper.hydration(hydration) }
            )
        }

        if (HealthDataType.NUTRITION in active) {
            val nutritionPage = readAll(NutritionRecord::class, windowFrom, to)
            run.truncated = run.truncated || nutritionPage.truncated
            run.add(
                HealthDataType.NUTRITION,
                nutritionPage.records.mapNotNull { nutrition -> HealthRecordMapper.nutrition(nutrition) }
            )
        }
        // Exercise sessions are mapped together with the active types.
        if (HealthDataType.EXERCISE_SESSION in active) {
            val exercisePage = readAll(ExerciseSessionRecord::class, windowFrom, to)
            run.truncated = run.truncated || exercisePage.truncated
            run.add(HealthDataType.EXERCISE_SESSION, mapSessions(exercisePage.records, active))
        }
        if (HealthDataType.SLEEP in active) {
            val sleepPage = readAll(SleepSessionRecord::class, windowFrom, to)
            run.truncated = run.truncated || sleepPage.truncated
            run.add(HealthDataType.SLEEP, mapSleep(sleepPage.records))
        }
        // Heart rate is read and added to the run by readHeartRate.
        readHeartRate(windowFrom, to, active, run)
        // ElevationGained → per-day total.
        if (HealthDataType.ELEVATION in active) {
            val elevationPage = readAll(ElevationGainedRecord::class, windowFrom, to)
            run.truncated = run.truncated || elevationPage.truncated
            val elevation =
                DailyMetricAggregator(HealthMetric.ELEVATION_GAINED, zone).apply { addAllElevation(elevationPage.records) }
            run.add(HealthDataType.ELEVATION, elevation.build())
        }
        // Instant-metric types, each read from its own record class.
        for (type in INSTANT_METRIC_SOURCES.keys) {
            // Types are read in the key order of INSTANT_METRIC_SOURCES; keys not in `active` are
            // skipped without a read.
            if (type in active) {
                val records = readAll(INSTANT_METRIC_SOURCES.getValue(type), windowFrom, to)
                run.truncated = run.truncated || records.truncated
                run.add(type, mapMetrics(type, records.records))
            }
        }

        // finish runs on the run before its records and truncated flag are copied into the result.
        finish(run)
        return HealthReadResult(run.records, null, truncated = run.truncated)
    }

    /**
     * Exercise sessions read for a window, newest first and capped. Each
     * session is enriched and mapped to a DTO; sessions whose enrichment
     * fails are logged and reported as discards instead of failing the read.
     */
    override suspend fun readSessions(from: Instant, to: Instant): List<IngestRecordDto> {
        val granted = client.permissionController.getGrantedPermissions()
        val active = activeTypes(granted)
        if (HealthDataType.EXERCISE_SESSION !in active) return emptyList()
        // Clamp to the Health Connect history window.
        val effectiveFrom = clampToHistoryWindow(from, granted)
        // An empty or inverted window after clamping, such as from equal to to, reads nothing
        // rather than querying.
        if (!effectiveFrom.isBefore(to)) return emptyList()
        val tally = SessionEnergyTally()
        val discarded = mutableListOf<Throwable>()
        // Sorting by end time before take() makes the cap keep the newest sessions; older ones
        // beyond the cap are dropped without a discard note.
        val sessions = readAll(ExerciseSessionRecord::class, effectiveFrom, to)
            .records
            .sortedByDescending { it.endTime }
            .take(MAX_REPAIRED_SESSIONS)
        val dtos = ArrayList<IngestRecordDto>()
        for (session in sessions) {
            // A failing session is collected and skipped, so one bad session never drops the
            // others.
            val enriched = runCatching { enrich(session, active, tally) }.fold(
                onSuccess = { HealthRecordMapper.exerciseSession(session, it) },
                onFailure = {
                    discarded += it
                    null
                },
            )
            if (enriched != null) dtos += enriched
        }
        // Energy counts are reported even when every session failed enrichment.
        noteSessionEnergy(tally)
        if (discarded.isNotEmpty()) {
            // Log-only: failed sessions are reported as discards rather than
            // failing the whole read.
            Log.w(TAG, "${discarded.size} session(s) could not be enriched", discarded.first())
            noteDiscard(
                HealthDataType.EXERCISE_SESSION, HealthDiscardReason.READ_TRUNCATED,
                discarded.size, "enrichment failed during a repair",
            )
        }
        return dtos
    }

    /**
     * A changes token for the record types that are both granted and
     * enabled. The active-type signature it belongs to is stored locally.
     */
    override suspend fun changesToken(): String {
        val active = activeTypes(grantedPermissions())
        val trackedTypes = trackedTypesOf(active)
        if (trackedTypes.isEmpty()) {
            throw IllegalStateException("No Health Connect type is both granted and enabled")
        }
        val token = withReadRetry("getChangesToken") {
            client.getChangesToken(ChangesTokenRequest(trackedTypes))
        }
        // Record the active-type signature this token belongs to.
        local?.putTrackedSignature(signatureOf(active))
        return token
    }

    override suspend fun readChanges(changesToken: String): HealthReadResult =
        readChanges(changesToken, emptySet())

    override suspend fun readChanges(
        token: String,
        alsoReaggregate: Set<LocalDate>
    ): HealthReadResult {
        val granted = grantedPermissions()
        val active = activeTypes(granted)

        val signature = signatureOf(active)
        val storedSignature = local?.read()?.trackedSignature
        // A missing stored signature also counts as a change, so the first read with a local store
        // always forces a catch-up read. Without a local store this check is skipped.
        if (local != null && storedSignature != signature) {
            Log.i("HealthConnectReader", "Tracked data types changed; forcing a catch-up window read")
            // Returns no records and a null token before any page of the change feed is read.
            return HealthReadResult(emptyList(), null, true)
        }

        val run = ReadRun()
        val deletions = mutableListOf<String>()
        // Days to re-aggregate: those touched by the changes, plus the ones passed in.
        val daysToAggregate = sortedSetOf<LocalDate>().apply { addAll(alsoReaggregate) }

        // Days whose heart-rate data changed.
        val heartRateDays = sortedSetOf<LocalDate>()
        // Days whose elevation data changed.
        val elevationDays = sortedSetOf<LocalDate>()
        // Other metric records, mapped after the loop.
        val pendingMetrics = mutableListOf<Pair<HealthDataType, Record>>()
        // Non-aggregate records fetched during the loop, mapped in a second pass so
        // weight can be enriched with body fat from the same changes batch.
        val pendingWeight = mutableListOf<WeightRecord>()
        val pendingBodyFat = mutableListOf<BodyFatRecord>()
        val pendingExercise = mutableListOf<ExerciseSessionRecord>()
        val pendingSleep = mutableListOf<SleepSessionRecord>()

        // Upserts of day-aggregated types are re-aggregated per touched local day instead
        // of mapped one by one; only deletions (id-based) stay per-record.

        var current = token
        var more: Boolean
        var pages = 0
        // At most 20 pages are read per call. If the feed still has more, the final `more` value
        // is returned so the caller can continue from the returned token.
        do {
            val response = try {
                // Failures are logged and rethrown, so a partial read never returns a token.
                withReadRetry("getChanges") { client.getChanges(current) }
            } catch (e: Throwable) {
                Log.w("HealthConnectReader", "getChanges failed", e)
                throw e
            }
            // An expired token discards everything gathered on earlier pages, including deletions.
            // It then asks for a catch-up read, the same way a signature change does.
            if (response.changesTokenExpired) {
                return HealthReadResult(emptyList(), null, true)
            }
            for (change in response.changes) {
                when (change) {
                    is DeletionChange -> deletions.add(change.recordId)
                    is UpsertionChange -> {
                        val record = change.record
                        when (record) {
                            // Day-aggregated types: re-aggregated per touched day.
                            is StepsRecord -> daysToAggregate.add(localDay(record.startTime))
                            is DistanceRecord -> daysToAggregate.add(localDay(record.startTime))
                            is ActiveCaloriesBurnedRecord ->
                                daysToAggregate.add(localDay(record.startTime))
                            is TotalCaloriesBurnedRecord ->
                                daysToAggregate.add(localDay(record.startTime))
                            is FloorsClimbedRecord ->
                                daysToAggregate.add(localDay(record.startTime))
                            is WeightRecord -> pendingWeight.add(record)
                            is BodyFatRecord -> pendingBodyFat.add(record)
                            is SleepSessionRecord -> pendingSleep.add(record)
                            // Heart rate and elevation: re-aggregated per touched day.
                            is HeartRateRecord -> heartRateDays.add(localDay(record.startTime))
                            is RestingHeartRateRecord ->
                                heartRateDays.add(localDay(record.time))
                            is ElevationGainedRecord ->
                                elevationDays.add(localDay(record.startTime))
                            // Mapped right away when the type is tracked.
                            is HydrationRecord -> {
                                if (HealthDataType.HYDRATION in active) {
                                    val dto = HealthRecordMapper.hydration(record)
                                    if (dto != null) run.add(HealthDataType.HYDRATION, listOf(dto))
                                }
                            }
                            is NutritionRecord -> {
                                if (HealthDataType.NUTRITION in active) {
                                    val dto = HealthRecordMapper.nutrition(record)
                                    if (dto != null) run.add(HealthDataType.NUTRITION, listOf(dto))
                                }
                            }
                            is ExerciseSessionRecord -> pendingExercise.add(record)
                            else -> metricTypeOf(record)?.let { pendingMetrics.add(it to record) }
                        }
                    }
                    else -> Unit
                }
            }
            // The token advances only after every change on the page has been routed, so the
            // returned token matches what was collected.
            current = response.nextChangesToken
            more = response.hasMore
            pages++
        } while (more && pages < MAX_CHANGE_PAGES)

        // Weight: pair each record with a body-fat record from the same batch, else with
        // one read around the weigh-in time.
        if (HealthDataType.WEIGHT in active) {
            // A body-fat record from the same batch takes priority. The read around the weigh-in
            // time is tried only when none matches. Weights the mapper returns null for are
            // dropped.
            val mapped = pendingWeight.mapNotNull { w ->
                val bodyFatPct = HealthRecordMapper.matchBodyFat(w, pendingBodyFat)
                    ?: readBodyFatAround(w.time, active)
                HealthRecordMapper.weight(w, bodyFatPct)
            }
            run.add(HealthDataType.WEIGHT, mapped)
        }
        if (HealthDataType.BODY_FAT in active) {
            // Body fat is still emitted as its own type even when it was also attached to a
            // weight.
            run.add(HealthDataType.BODY_FAT, mapBodyFat(pendingBodyFat))
        }
        if (HealthDataType.EXERCISE_SESSION in active)
            run.add(HealthDataType.EXERCISE_SESSION, mapSessions(pendingExercise, active))

        // Sleep sessions from the batch, plus the sleep catch-up read.
        if (HealthDataType.SLEEP in active) {
            run.add(HealthDataType.SLEEP, mapSleep(pendingSleep))
            run.add(HealthDataType.SLEEP, sleepCatchUp(active))
        }

        weighInCatchUp(active, run)

        // Day-level aggregation for every touched day (steps, distance, active and total
        // calories, floors climbed).
        run.addRecords(reaggregateDays(daysToAggregate, active))
        run.add(HealthDataType.HEART_RATE, reaggregateHeartRate(heartRateDays, active))
        run.add(HealthDataType.ELEVATION, reaggregateElevation(elevationDays, active))

        // Metric records of untracked types were still collected during the loop and are skipped
        // only here.
        for ((type, record) in pendingMetrics) {
            if (type !in active) continue
            run.add(type, mapMetrics(type, listOf(record)))
        }

        finish(run)

        // Deletions are kept for every record id whatever types are active, because a deletion
        // change carries only an id.
        return HealthReadResult(
            run.records,
            current,
            false,
            more,
            deletions
        )
    }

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
        for (day in days.sortedDescending().take(MAX_DIRTY_DAYS_PER_RUN)) {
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
            client.aggregate(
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
            client.aggregateGroupByPeriod(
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
        val lastFullDay = clock().minus(Duration.ofDays(HISTORY_WINDOW_DAYS)).atZone(zone)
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

    /** Ré-agrège la fréquence cardiaque des 14 jours les plus récents de [days]. */
    private suspend fun reaggregateHeartRate(
        days: Set<LocalDate>,
        active: Set<HealthDataType>,
    ): List<IngestRecordDto> {
        if (days.isEmpty()) return emptyList()
        val wantSamples = HealthDataType.HEART_RATE in active
        val wantResting = HealthDataType.RESTING_HEART_RATE in active
        // Neither heart-rate type is active, so no records are read.
        if (!wantSamples && !wantResting) return emptyList()

        val aggregator = HeartRateAggregator(zone)
        // Only the 14 most recent days are re-read; older days in the set are dropped, e.g. 20
        // days yield the 14 latest.
        days.sortedDescending().take(MAX_DIRTY_DAYS_PER_RUN).forEach { day ->
            val (start, end) = dayBounds(day)
            if (wantSamples) aggregator.addAll(readAll(HeartRateRecord::class, start, end).records)
            if (wantResting) aggregator.addAllResting(readAll(RestingHeartRateRecord::class, start, end).records)
        }
        rememberHeartRate(aggregator)
        // build is told whether HEART_RATE was requested, so a resting-only run can leave samples
        // out.
        return aggregator.build(withZones = wantSamples)
    }

    /** Idem pour le dénivelé. */
    private suspend fun reaggregateElevation(
        days: Set<LocalDate>,
        active: Set<HealthDataType>,
    ): List<IngestRecordDto> {
        if (days.isEmpty() || HealthDataType.ELEVATION !in active) return emptyList()
        val aggregator = DailyMetricAggregator(HealthMetric.ELEVATION_GAINED, zone)
        days.sortedDescending().take(MAX_DIRTY_DAYS_PER_RUN).forEach { day ->
            val (start, end) = dayBounds(day)
            aggregator.addAllElevation(readAll(ElevationGainedRecord::class, start, end).records)
        }
        return aggregator.build()
    }

    private fun mapSleep(records: List<SleepSessionRecord>): List<IngestRecordDto> {
        if (records.isEmpty()) return emptyList()
        // Each night stays paired with its source record so the external id comes from that
        // record.
        val mapped = records.mapNotNull { record -> HealthRecordMapper.sleepNight(record)?.let { record to it } }
        val discarded = records.size - mapped.size
        // Records with no night are reported once as a count, e.g. 5 records with 3 mapped note 2.
        if (discarded > 0) noteDiscard(HealthDataType.SLEEP, HealthDiscardReason.NO_DURATION, discarded, null)
        // Stocke chaque nuit sous le jour que lui attribue night.day(zone).
        local?.putDays(mapped.map { (_, night) -> DailyHealthSummary.ofSleep(night.day(zone), night) })
        return mapped.map { (record, night) ->
            HealthRecords.sleepSession(night.toPayload(), HealthRecordMapper.externalIdOf(record))
        }
    }

    /** Rattrapage sommeil sur les trois derniers jours. */
    private suspend fun sleepCatchUp(active: Set<HealthDataType>): List<IngestRecordDto> {
        if (HealthDataType.SLEEP !in active) return emptyList()
        val to = clock()
        // The window is 72 hours back from clock(), not three calendar days, so its edges move
        // with the time of the call.
        val from = to.minus(Duration.ofDays(SLEEP_CATCHUP_DAYS))
        val sleep = readAll(SleepSessionRecord::class, from, to)
        return mapSleep(sleep.records)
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
        val from = to - Duration.ofDays(WEIGH_IN_CATCHUP_DAYS)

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

    /** Counts the sessions whose energy was derived, or lacked a basal rate, across a run. */
    private class SessionEnergyTally {
        var derived = 0
        var missingBasal = 0

        fun add(energy: SessionEnergyResult, totals: ActivityTotals) {
            // A derived session returns here, so it is never also counted as missing a basal rate.
            if (energy.isDerived) {
                derived++
                return
            }
            // This counts sessions where a workout total was read but no kcal came out of
            // SessionEnergy.
            if (energy.kcal == null && totals.totalKcal != null) {
                missingBasal++
            }
        }
    }

    private suspend fun mapSessions(
        sessions: List<ExerciseSessionRecord>,
        active: Set<HealthDataType>,
    ): List<IngestRecordDto> {
        // Only the first sessions get the extra reads; the rest are mapped without enrichment.
        val tally = SessionEnergyTally()
        val out = ArrayList<IngestRecordDto>()
        // Only indices 0 to 19 are enriched. With 25 sessions, 20 get heart rate and energy and 5
        // get EMPTY. The tally therefore only reflects the first 20.
        for ((i, session) in sessions.withIndex()) {
            val enrichment =
                if (i < MAX_ENRICHED_SESSIONS) enrich(session, active, tally)
                else HealthRecordMapper.SessionEnrichment.EMPTY
            // A session the mapper returns null for is dropped, but its energy outcome has already
            // been added to the tally.
            HealthRecordMapper.exerciseSession(session, enrichment)?.let(out::add)
        }
        // Notes are written once per run, after the loop. A zero count writes nothing.
        noteSessionEnergy(tally)
        return out
    }

    /** Per-session enrichment: avg/max heart rate from the session's samples plus the
     * energy estimate (SessionEnergy), whose outcome is added to the tally. */
    private suspend fun enrich(
        session: ExerciseSessionRecord,
        active: Set<HealthDataType>,
        tally: SessionEnergyTally,
    ): HealthRecordMapper.SessionEnrichment {
        val start = session.startTime
        val end = session.endTime
        // Avg/max heart rate from the samples within the session's time range.
        val hr =
            if (HealthDataType.HEART_RATE in active) {
                // Heart-rate records are read for each session's own time range, and only when
                // that type is active.
                SessionHeartRate.of(readAll(HeartRateRecord::class, start, end).records)
            } else {
                SessionHeartRate.NONE
            }
        val totals =
            aggregateActivity(
                start,
                end,
                active,
                ActivityAggregation.sessionMetricsFor(active),
            )
        // This is read again for every enriched session. It is null when there is no local store.
        val basal = basalMetabolismKcalPerDay()
        val energy = SessionEnergy.of(
            activeKcal = totals.activeKcal,
            totalKcal = totals.totalKcal,
            bmrKcalPerDay = basal,
            duration = Duration.between(start, end),
        )
        // The tally is updated before the DTO is built, so every enriched session is counted
        // exactly once.
        tally.add(energy, totals)
        // activeCaloriesDerived is null when there are no kcal, so the flag is only set alongside
        // an energy value. Distance is rounded and dropped when not positive.
        return HealthRecordMapper.SessionEnrichment(
            energyKcal = energy.kcal,
            distanceMeters = totals.distanceMeters?.takeIf { it > 0 }?.roundToInt(),
            // Steps only when positive.
            steps = totals.steps?.takeIf { it > 0L }?.toInt(),
            avgHeartRate = hr.avgBpm,
            maxHeartRate = hr.maxBpm,
            windowActiveKcal = totals.activeKcal,
            windowTotalKcal = totals.totalKcal,
            kcalIsDerived = if (energy.kcal != null) energy.isDerived else null,
        )
    }

    /** The locally stored basal metabolic rate (kcal/day), or null when it is unset
     * or not a positive finite value. */
    private fun basalMetabolismKcalPerDay(): Double? =
        local?.read()?.bmrKcalPerDay?.takeIf { it.isFinite() && it > 0.0 }

    /** Journals the run's session energy decisions. */
    private fun noteSessionEnergy(tally: SessionEnergyTally) {
        noteDiscard(
            HealthDataType.EXERCISE_SESSION,
            HealthDiscardReason.ENERGY_DERIVED_FROM_TOTAL,
            tally.derived,
            null,
        )
        noteDiscard(
            HealthDataType.EXERCISE_SESSION,
            HealthDiscardReason.BASAL_METABOLISM_UNKNOWN,
            tally.missingBasal,
            null,
        )
    }

    /** Types both granted and enabled in the preferences. */
    private fun activeTypes(granted: Set<String>): Set<HealthDataType> =
        HealthPermissions.readableDataTypes(granted, preferences.enabled())

    /** Records in the journal how many records of each type this run saw. */
    private fun finish(run: ReadRun) {
        // One timestamp is shared by every type's count in this run.
        val now = clock().toEpochMilli()
        run.counts.forEach { (type, count) ->
            journal.seen(type.name, now, count)
        }
    }

    /** Journals one discard note when count > 0. */
    private fun noteDiscard(
        type: HealthDataType,
        reason: HealthDiscardReason,
        count: Int,
        detail: String?,
    ) {
        // A count of zero or less writes no note. Each note takes its own clock reading.
        if (count <= 0) return
        journal.note(
            HealthReadNote(
                atEpochMs = clock().toEpochMilli(),
                dataType = type.name,
                reason = reason,
                count = count,
                detail = detail,
            ),
        )
    }

    /** Which instant-metric type a record belongs to, if any. */
    private fun metricTypeOf(record: Record): HealthDataType? =
        INSTANT_METRIC_SOURCES.entries.firstOrNull { it.value.java.isInstance(record) }?.key

    /** Record classes to track for the active types. */
    private fun trackedTypesOf(active: Set<HealthDataType>): Set<KClass<out Record>> {
        // A Set collapses any class reached through more than one active type.
        val out = mutableSetOf<KClass<out Record>>()
        ACTIVITY_SOURCES.forEach { (t, k) -> if (t in active) out += k }
        INSTANT_METRIC_SOURCES.forEach { (t, k) -> if (t in active) out += k }
        if (HealthDataType.WEIGHT in active) out += WeightRecord::class
        if (HealthDataType.BODY_FAT in active) out += BodyFatRecord::class
        if (HealthDataType.NUTRITION in active) out += NutritionRecord::class
        if (HealthDataType.HYDRATION in active) out += HydrationRecord::class
        if (HealthDataType.EXERCISE_SESSION in active) out += ExerciseSessionRecord::class
        if (HealthDataType.SLEEP in active) out += SleepSessionRecord::class
        if (HealthDataType.HEART_RATE in active) out += HeartRateRecord::class
        if (HealthDataType.RESTING_HEART_RATE in active) out += RestingHeartRateRecord::class
        if (HealthDataType.ELEVATION in active) out += ElevationGainedRecord::class
        return out
    }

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
                client.readRecords(
                    ReadRecordsRequest(
                        recordType = klass,
                        timeRangeFilter = TimeRangeFilter.between(from, to),
                        pageSize = PAGE_SIZE,
                        pageToken = pageToken,
                    ),
                )
            }
            records.addAll(response.records)
            pageToken = response.pageToken
            pages++
        } while (pageToken != null && pages < MAX_PAGES_PER_TYPE)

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
                if (next > MAX_READ_RETRIES || !looksThrottled(e)) throw e
                // Backoff doubles from READ_RETRY_BASE: waits of 2 s, 4 s and 8 s before the
                // second, third and fourth call.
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
            val earliest = clock().minus(Duration.ofDays(HISTORY_WINDOW_DAYS))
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

    private companion object {
        const val HISTORY_WINDOW_DAYS = 30L
        const val MAX_CHANGE_PAGES = 20
        const val MAX_DIRTY_DAYS_PER_RUN = 14
        const val MAX_ENRICHED_SESSIONS = 20
        const val MAX_PAGES_PER_TYPE = 10
        const val MAX_READ_RETRIES = 3
        const val MAX_REPAIRED_SESSIONS = 500
        const val PAGE_SIZE = 1000
        const val SLEEP_CATCHUP_DAYS = 3L
        const val TAG = "HealthConnectReader"
        const val WEIGH_IN_CATCHUP_DAYS = 7L

        val READ_RETRY_BASE: Duration = Duration.ofSeconds(2L)

        // Cumulative activity types and the record class each is read from.
        val ACTIVITY_SOURCES: List<Pair<HealthDataType, KClass<out Record>>> = listOf(
            HealthDataType.STEPS to StepsRecord::class,
            HealthDataType.DISTANCE to DistanceRecord::class,
            HealthDataType.ACTIVE_CALORIES to ActiveCaloriesBurnedRecord::class,
            HealthDataType.TOTAL_CALORIES to TotalCaloriesBurnedRecord::class,
            HealthDataType.FLOORS to FloorsClimbedRecord::class,
        )

        // Point-in-time metric types and the record class each is read from.
        val INSTANT_METRIC_SOURCES: Map<HealthDataType, KClass<out Record>> = linkedMapOf(
            HealthDataType.HRV to HeartRateVariabilityRmssdRecord::class,
            HealthDataType.SPO2 to OxygenSaturationRecord::class,
            HealthDataType.RESPIRATORY_RATE to RespiratoryRateRecord::class,
            HealthDataType.BODY_TEMPERATURE to BodyTemperatureRecord::class,
            HealthDataType.VO2_MAX to Vo2MaxRecord::class,
            HealthDataType.LEAN_BODY_MASS to LeanBodyMassRecord::class,
            HealthDataType.BONE_MASS to BoneMassRecord::class,
            HealthDataType.BLOOD_PRESSURE to BloodPressureRecord::class,
            HealthDataType.BLOOD_GLUCOSE to BloodGlucoseRecord::class,
        )
    }
}
