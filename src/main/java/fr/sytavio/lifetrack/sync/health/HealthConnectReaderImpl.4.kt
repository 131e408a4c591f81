package fr.sytavio.lifetrack.sync.health

import android.util.Log
import androidx.health.connect.client.changes.DeletionChange
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ElevationGainedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthReadResult
import java.time.LocalDate

class HealthConnectReaderImpl(
    private val local: HealthLocalStore?
) : HealthConnectReader {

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
                withReadRetry("getChanges") { getClient().getChanges(current) }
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
            more = response.hasMore()
            pages++
        } while (more && pages < 20)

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

}
