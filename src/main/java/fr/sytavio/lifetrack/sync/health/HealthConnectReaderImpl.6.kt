package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.ElevationGainedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class HealthConnectReaderImpl(
    private val zone: ZoneId = ZoneId.systemDefault(),
    private val clock: () -> Instant = { Instant.now() },
    /** Enregistre les résumés journaliers (optionnel : sans lui, lecture pure). */
    private val local: HealthLocalStore? = null,
) : HealthConnectReader {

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
        days.sortedDescending().take(14).forEach { day ->
            val (start, end) = dayBounds(day)
            if (wantSamples) aggregator.addAll(readAll(HeartRateRecord::class, start, end).records)
            if (wantResting) aggregator.addAllResting(readAll(RestingHeartRateRecord::class, start, end).records)
        }
        rememberHeartRate(aggregator)
        // build is told whether HEART_RATE was requested, so a resting-only run can leave samples
        // out.
        return aggregator.build(includeSamples = wantSamples)
    }

    /** Idem pour le dénivelé. */
    private suspend fun reaggregateElevation(
        days: Set<LocalDate>,
        active: Set<HealthDataType>,
    ): List<IngestRecordDto> {
        if (days.isEmpty() || HealthDataType.ELEVATION !in active) return emptyList()
        val aggregator = DailyMetricAggregator(HealthMetric.ELEVATION_GAINED, zone)
        days.sortedDescending().take(14).forEach { day ->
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
        val from = to.minus(Duration.ofDays(3))
        val sleep = readAll(SleepSessionRecord::class, from, to)
        return mapSleep(sleep.records)
    }

}
