package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.ElevationGainedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.WeightRecord
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthPermissions
import java.time.Duration
import java.time.Instant
import kotlin.math.roundToInt
import kotlin.reflect.KClass

class HealthConnectReaderImpl internal constructor(
    private val clock: () -> Instant,
    private val preferences: HealthDataPreferences,
    private val local: HealthLocalStore?,
) : HealthConnectReader {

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
        val enrichCap = 20
        val tally = SessionEnergyTally()
        val out = ArrayList<IngestRecordDto>()
        // Only indices 0 to 19 are enriched. With 25 sessions, 20 get heart rate and energy and 5
        // get EMPTY. The tally therefore only reflects the first 20.
        for ((i, session) in sessions.withIndex()) {
            val enrichment =
                if (i < enrichCap) enrich(session, active, tally)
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
            intervalKcal = totals.activeKcal,
            workoutActiveKcal = totals.totalKcal,
            basalKcalPerDay = basal,
            duration = Duration.between(start, end),
        )
        // The tally is updated before the DTO is built, so every enriched session is counted
        // exactly once.
        tally.add(energy, totals)
        // activeCaloriesDerived is null when there are no kcal, so the flag is only set alongside
        // an energy value. Distance is rounded and dropped when not positive.
        return HealthRecordMapper.SessionEnrichment(
            kcal = energy.kcal,
            distanceMeters = totals.distanceMeters?.takeIf { it > 0 }?.roundToInt(),
            // Steps only when positive.
            steps = totals.steps?.takeIf { it > 0L }?.toInt(),
            avgHeartRate = hr.avgBpm,
            maxHeartRate = hr.maxBpm,
            kcalFromActive = totals.activeKcal,
            energyTotal = totals.totalKcal,
            activeCaloriesDerived = if (energy.kcal != null) energy.isDerived else null,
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
                at = clock().toEpochMilli(),
                type = type.name,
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
}
