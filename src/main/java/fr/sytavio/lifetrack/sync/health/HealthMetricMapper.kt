package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.BoneMassRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.Vo2MaxRecord

import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.HealthMetricMethod
import fr.sytavio.lifetrack.model.HealthMetricPayload
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.WireFormats

import java.time.Instant

/** Maps a Health Connect [Record] to LifeTRACK ingest records. */
object HealthMetricMapper {

    /**
     * The outcomes for one record. A record usually yields at most one entry — some yield
     * several (blood pressure carries two measures). A value that cannot be mapped is an explicit
     * [MetricMapping.Discarded]; record types that are not handled yield an empty list.
     */
    fun map(record: Record): List<MetricMapping> = when (record) {
        is HeartRateVariabilityRmssdRecord ->
            listOf(instant(HealthMetric.HRV_RMSSD, record, record.time,
                record.heartRateVariabilityMillis))

        is OxygenSaturationRecord ->
            listOf(instant(HealthMetric.SPO2, record, record.time, record.percentage.value))

        is RespiratoryRateRecord ->
            listOf(instant(HealthMetric.RESPIRATORY_RATE, record, record.time, record.rate))

        is BodyTemperatureRecord ->
            listOf(instant(HealthMetric.BODY_TEMPERATURE, record, record.time,
                record.temperature.inCelsius))

        is Vo2MaxRecord ->
            listOf(instant(HealthMetric.VO2_MAX, record, record.time,
                record.vo2MillilitersPerMinuteKilogram))

        is LeanBodyMassRecord ->
            listOf(instant(HealthMetric.LEAN_BODY_MASS, record, record.time,
                record.mass.inKilograms))

        is BoneMassRecord ->
            listOf(instant(HealthMetric.BONE_MASS, record, record.time,
                record.mass.inKilograms))

        is BloodGlucoseRecord ->
            listOf(instant(HealthMetric.BLOOD_GLUCOSE, record, record.time,
                record.level.inMillimolesPerLiter))

        is BloodPressureRecord -> listOf(
            instant(HealthMetric.BLOOD_PRESSURE_SYSTOLIC, record, record.time,
                record.systolic.inMillimetersOfMercury, idSuffix = "systolic"),
            instant(HealthMetric.BLOOD_PRESSURE_DIASTOLIC, record, record.time,
                record.diastolic.inMillimetersOfMercury, idSuffix = "diastolic"),
        )

        // Other record types are not mapped.
        else -> emptyList()
    }

    /** Just the accepted DTOs, for callers batching into one ingest request. */
    fun records(record: Record): List<IngestRecordDto> =
        map(record).mapNotNull { it.recordOrNull }

    /**
     * Builds the outcome for one point-in-time value. Pass idSuffix when a record yields more than
     * one entry, so each gets its own external id.
     */
    private fun instant(
        metric: HealthMetric,
        record: Record,
        at: Instant,
        value: Double,
        idSuffix: String? = null,
    ): MetricMapping {
        // NaN and infinity from a malformed source must not reach the wire as a number.
        if (!value.isFinite()) {
            // This is checked before the range test, so accepts never sees NaN. No value is kept
            // because there is no meaningful number to report.
            return MetricMapping.Discarded(metric, HealthDiscardReason.NOT_A_NUMBER, null)
        }
        if (!metric.accepts(value)) {
            // The raw value is kept so the discard shows what was rejected.
            return MetricMapping.Discarded(metric, HealthDiscardReason.OUT_OF_RANGE, value)
        }
        // With no base id the entry carries no external id, and the suffix is dropped too.
        // Otherwise a blood pressure record with base "r1" yields "r1#systolic" and
        // "r1#diastolic".
        val base = HealthRecordMapper.externalIdOf(record)
        // Rounding happens after the range test, so the unrounded value is what gets checked. A
        // blank package name is sent as no provenance rather than an empty string.
        val dto = HealthRecords.metric(
            HealthMetricPayload(
                metric = metric.wire,
                value = HealthRecordMapper.round(value),
                unit = metric.unit,
                measuredAt = WireFormats.timestamp(at),
                method = HealthMetricMethod.MEASURED,
                originApp = record.metadata.dataOrigin.packageName.ifBlank { null },
            ),
            externalId = base?.let { if (idSuffix == null) it else "$it#$idSuffix" },
        )
        return MetricMapping.Mapped(metric, dto)
    }
}
