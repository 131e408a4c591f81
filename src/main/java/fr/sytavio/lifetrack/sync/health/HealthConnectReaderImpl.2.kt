package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.ElevationGainedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.WeightRecord
import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.sync.HealthConnectReader
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.HealthReadResult
import java.time.Instant
import java.time.ZoneId

// This file holds part 2 of 9 of HealthConnectReaderImpl: the readWindow flow, which
// reads each granted health data type over a time window and assembles the result.
// Members used here but declared in other parts:
//   private suspend fun aggregateActivityByDay(firstDay: LocalDate, to: Instant, active: Set<HealthDataType>): Map<LocalDate, ActivityTotals>
//   private fun creditActivity(run: ReadRun, byDay: Map<LocalDate, ActivityTotals>, active: Set<HealthDataType>)
//   private fun mapMetrics(type: HealthDataType, records: List<Record>): List<IngestRecordDto>
//   private fun activeTypes(granted: Set<String>): Set<HealthDataType>
//   private suspend fun <T : Record> readAll(klass: KClass<T>, from: Instant, to: Instant): Page<T>
//   private fun clampToHistoryWindow(from: Instant, granted: Set<String>): Instant
//   private class Page<T : Record>
//   class ReadRun
//   by name only: finish, firstAggregatableDay, grantedPermissions, mapBodyFat, mapSessions, mapSleep, readHeartRate
class HealthConnectReaderImpl(
    private val zone: ZoneId
) : HealthConnectReader {
    override suspend fun readWindow(from: Instant, to: Instant): HealthReadResult {
        val granted = grantedPermissions()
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
        val readWindowTo = to

        val byDay = aggregateActivityByDay(firstDay, readWindowTo, active)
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
        readHeartRate(windowFrom, readWindowTo, active, run)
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
}
