/*
 * Builds ingest records for each health category. Each public helper may first check a minimal
 * rule on its payload; a failed check throws IllegalArgumentException through require. Every
 * helper then calls the private record helper. That helper encodes the payload into a JSON object
 * with lifeTrackJson and pairs it with the type's wire name and the optional externalId. Only the
 * lifeTrackJson configuration is shared, so the helpers can be called in any order.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/**
 * Typed constructors for [IngestRecordDto]. Each helper checks the payload's minimal
 * requirements and encodes it with the shared [lifeTrackJson] configuration.
 */
object HealthRecords {

    // ---- Daily activity, typed by category over the shared payload --------------------------

    /**
     * A daily activity record. [type] must be a daily activity type
     * ([HealthRecordType.isDailyActivity]) and the payload must carry a value for it.
     */
    fun activity(
        type: HealthRecordType,
        payload: DailyActivityPayload,
        externalId: String? = null,
    ): IngestRecordDto {
        // This check runs first, so a type that is not a daily activity type fails before
        // primaryValueFor is asked about it.
        require(type.isDailyActivity()) { "$type is not a daily activity type" }
        require(payload.primaryValueFor(type) != null) {
            "DailyActivityPayload has no value for $type"
        }
        return record(type, payload, externalId)
    }

    // ---- Weight / body fat ------------------------------------------------------------------

    fun weight(payload: WeightPayload, externalId: String? = null): IngestRecordDto =
        record(HealthRecordType.WEIGHT, payload, externalId)

    fun bodyFat(payload: BodyFatPayload, externalId: String? = null): IngestRecordDto =
        record(HealthRecordType.BODY_FAT, payload, externalId)

    // ---- Sleep -------------------------------------------------------------------------------

    fun sleepSession(payload: SleepSessionPayload, externalId: String? = null): IngestRecordDto {
        // Zero and negative durations both fail here; a duration of 1 passes.
        require(payload.durationSeconds > 0) { "SleepSessionPayload needs a positive duration" }
        return record(HealthRecordType.SLEEP_SESSION, payload, externalId)
    }

    // ---- Instantaneous metrics ---------------------------------------------------------------

    fun metric(payload: HealthMetricPayload, externalId: String? = null): IngestRecordDto {
        // Either field alone is enough; the record is rejected only when both are null.
        require(payload.measuredAt != null || payload.day != null) {
            "HealthMetricPayload needs measured_at or day"
        }
        return record(HealthRecordType.METRIC, payload, externalId)
    }

    // ---- Workouts ----------------------------------------------------------------------------

    fun exerciseSession(payload: ExerciseSessionPayload, externalId: String? = null): IngestRecordDto {
        // This follows the same rule as metric: the payload fails only when endTime and
        // durationSeconds are both null.
        require(payload.endTime != null || payload.durationSeconds != null) {
            "ExerciseSessionPayload needs end_time or duration_s"
        }
        return record(HealthRecordType.EXERCISE_SESSION, payload, externalId)
    }

    // ---- Nutrition / hydration ----------------------------------------------------------------

    fun nutrition(payload: NutritionPayload, externalId: String? = null): IngestRecordDto =
        record(HealthRecordType.NUTRITION, payload, externalId)

    fun hydration(payload: HydrationPayload, externalId: String? = null): IngestRecordDto =
        record(HealthRecordType.HYDRATION, payload, externalId)

    /**
     * Because T is reified, serializer<T>() resolves from the payload's static type. The
     * jsonObject cast throws if the payload does not encode to an object. Since explicitNulls is
     * false, a HydrationPayload with a null originApp encodes only drunk_at and volume_ml.
     */
    private inline fun <reified T> record(
        type: HealthRecordType,
        payload: T,
        externalId: String?,
    ): IngestRecordDto = IngestRecordDto(
        type = type.wire,
        data = lifeTrackJson.encodeToJsonElement(serializer<T>(), payload).jsonObject,
        externalId = externalId,
    )
}
