package fr.sytavio.lifetrack.sync.health

import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.units.Mass
import fr.sytavio.lifetrack.model.BodyFatPayload
import fr.sytavio.lifetrack.model.ExerciseSessionPayload
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.HydrationPayload
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.NutritionPayload
import fr.sytavio.lifetrack.model.SleepStage
import fr.sytavio.lifetrack.model.SleepStagePayload
import fr.sytavio.lifetrack.model.WeightPayload
import fr.sytavio.lifetrack.model.WireFormats
import java.time.Duration
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Converts Health Connect records into wire DTOs ([IngestRecordDto]).
 *
 * Most mappers are `fn(record) -> IngestRecordDto?` and return `null` for an out-of-domain value
 * (a weight outside 20–400 kg, a non-positive energy, an inverted session window), so the caller
 * simply drops it.
 *
 * [bodyFat] is the exception, returning [BodyFatMapping] instead, so that a discarded value keeps
 * its reason and its percentage.
 *
 * [matchBodyFat] (weight↔fat pairing) and [sleepNight] produce intermediate values rather than
 * wire DTOs.
 */
object HealthRecordMapper {

    /** A weight and a body-fat measured within this gap of each other are considered the same weigh-in. */
    val BODY_FAT_MATCH_WINDOW: Duration = Duration.ofMinutes(30)

    private const val MIN_WEIGHT_KG = 20.0
    private const val MAX_WEIGHT_KG = 400.0
    private const val MIN_BODY_FAT_PCT = 1.0
    private const val MAX_BODY_FAT_PCT = 75.0
    private const val MIN_VOLUME_ML = 1
    private const val MAX_VOLUME_ML = 5_000

    /** A weight reading, with the given body-fat percentage attached when it is finite and positive. */
    fun weight(record: WeightRecord, bodyFat: BodyFatRecord? = null): IngestRecordDto? {
        val kg = record.weight.inKilograms
        // Both bounds are exclusive, so exactly 20.0 kg or 400.0 kg is dropped. Body fat and
        // volume use inclusive bounds instead.
        if (!kg.isFinite() || kg <= MIN_WEIGHT_KG || kg >= MAX_WEIGHT_KG) return null
        // The attached body fat is only required to be finite and positive here. The 1–75 range
        // applies to [bodyFat] alone.
        return HealthRecords.weight(
            payload = WeightPayload(
                measuredAt = WireFormats.timestamp(record.time),
                weightKg = round(kg),
                bodyFatPct = bodyFat?.percentage?.value
                    ?.takeIf { it.isFinite() && it > 0.0 }
                    ?.let(::round),
                originApp = record.metadata.dataOrigin.packageName.takeUnless { it.isNullOrBlank() },
            ),
            externalId = externalIdOf(record),
        )
    }

    /**
     * Pairs [weight] with the body-fat measurement closest in time, within [BODY_FAT_MATCH_WINDOW].
     */
    fun matchBodyFat(weight: WeightRecord, candidates: List<BodyFatRecord>): BodyFatRecord? =
        candidates
            .filter { abs(Duration.between(weight.time, it.time).toMillis()) <= BODY_FAT_MATCH_WINDOW.toMillis() }
            .minByOrNull { abs(Duration.between(weight.time, it.time).toMillis()) }

    /**
     * Body fat (1 <= pct <= 75), sent as its own dated sample.
     *
     * A value outside that range, or not finite, is deliberately discarded, never clamped, and the
     * outcome is a [BodyFatMapping.Discarded] carrying the reason and the original percentage.
     */
    fun bodyFat(record: BodyFatRecord): BodyFatMapping {
        val pct = record.percentage.value
        // NaN fails both comparisons below, so without this check it would slip past the range
        // test and be mapped. It is reported as NOT_A_NUMBER rather than OUT_OF_RANGE.
        if (!pct.isFinite()) return BodyFatMapping.Discarded(HealthDiscardReason.NOT_A_NUMBER, pct)
        if (pct < MIN_BODY_FAT_PCT || pct > MAX_BODY_FAT_PCT) {
            return BodyFatMapping.Discarded(HealthDiscardReason.OUT_OF_RANGE, pct)
        }
        return BodyFatMapping.Mapped(
            HealthRecords.bodyFat(
                payload = BodyFatPayload(
                    measuredAt = WireFormats.timestamp(record.time),
                    bodyFatPct = round(pct),
                    originApp = record.metadata.dataOrigin.packageName.takeUnless { it.isNullOrBlank() },
                ),
                externalId = externalIdOf(record),
            ),
        )
    }

    /**
     * One sleep night as a session record. The measured shape is [sleepNight]'s; this only maps it
     * onto the wire.
     */
    fun sleepSession(record: SleepSessionRecord): IngestRecordDto? =
        sleepNight(record)?.let { night ->
            HealthRecords.sleepSession(payload = night.toPayload(), externalId = externalIdOf(record))
        }

    /**
     * Reduces a sleep session to its measured numbers. `null` for a zero/inverted window. Stages with
     * a zero/inverted window are skipped. Total = the whole session span, asleep = the sum of the
     * asleep stages. `stages[]` is empty — and the asleep/awake summaries absent — when unstaged.
     */
    fun sleepNight(record: SleepSessionRecord): SleepNight? {
        // Equal start and end times are rejected as well as inverted ones.
        if (!record.endTime.isAfter(record.startTime)) return null
        // Filtered once so that stages[] and the per-stage sums always cover exactly the same
        // stages.
        val valid = record.stages.filter { it.endTime.isAfter(it.startTime) }
        val stages = valid.map { stage ->
            SleepStagePayload(
                stage = sleepStageOf(stage.stage).wire,
                startTime = WireFormats.timestamp(stage.startTime),
                endTime = WireFormats.timestamp(stage.endTime),
                durationSeconds = Duration.between(stage.startTime, stage.endTime).seconds,
            )
        }
        // Duration.seconds drops the fractional part of each stage. For example, stages of 90.9 s
        // and 30.9 s sum to 120, not 121, so the summaries can fall short of the exact time.
        val secondsByStage = valid
            .groupBy { sleepStageOf(it.stage) }
            .mapValues { (_, group) -> group.sumOf { Duration.between(it.startTime, it.endTime).seconds } }
        // A record whose stages are all zero-length or inverted counts as unstaged, so both
        // summaries are null and stages[] is empty.
        val staged = stages.isNotEmpty()
        return SleepNight(
            startTime = record.startTime,
            endTime = record.endTime,
            totalSeconds = Duration.between(record.startTime, record.endTime).seconds,
            // Summaries only exist when the source actually staged the night.
            asleepSeconds = if (staged) secondsByStage.filterKeys(SleepStage::isAsleep).values.sum() else null,
            deepSeconds = secondsByStage[SleepStage.DEEP],
            lightSeconds = secondsByStage[SleepStage.LIGHT],
            remSeconds = secondsByStage[SleepStage.REM],
            awakeSeconds = if (staged) {
                // Once the night is staged, a night with none of these three stages still gets 0
                // rather than null, because an empty sum is 0. Deep, light and rem stay null when
                // absent.
                listOf(SleepStage.AWAKE, SleepStage.AWAKE_IN_BED, SleepStage.OUT_OF_BED)
                    .mapNotNull { secondsByStage[it] }.sum()
            } else {
                null
            },
            stages = stages,
            title = record.title?.takeUnless { it.isBlank() },
            originApp = record.metadata.dataOrigin.packageName.takeUnless { it.isNullOrBlank() },
        )
    }

    /** Maps Health Connect's `SleepSessionRecord.STAGE_TYPE_*` int to the typed [SleepStage]. */
    fun sleepStageOf(stage: Int): SleepStage = when (stage) {
        // Any int not listed here maps to UNKNOWN instead of failing.
        SleepSessionRecord.STAGE_TYPE_AWAKE -> SleepStage.AWAKE
        SleepSessionRecord.STAGE_TYPE_SLEEPING -> SleepStage.SLEEPING
        SleepSessionRecord.STAGE_TYPE_OUT_OF_BED -> SleepStage.OUT_OF_BED
        SleepSessionRecord.STAGE_TYPE_LIGHT -> SleepStage.LIGHT
        SleepSessionRecord.STAGE_TYPE_DEEP -> SleepStage.DEEP
        SleepSessionRecord.STAGE_TYPE_REM -> SleepStage.REM
        SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED -> SleepStage.AWAKE_IN_BED
        else -> SleepStage.UNKNOWN
    }

    /** Water volume in whole ml (1–5000), as a hydration record. */
    fun hydration(record: HydrationRecord): IngestRecordDto? {
        val volume = record.volume.inMilliliters
        // roundToInt throws for NaN, and an infinity would saturate to Int.MAX_VALUE or
        // Int.MIN_VALUE, so non-finite volumes are dropped first.
        if (!volume.isFinite()) return null
        val ml = volume.roundToInt()
        // The range is checked after rounding. For example, 0.4 ml rounds to 0 and is dropped, 0.6
        // ml becomes 1 and is kept, and 5000.4 ml becomes 5000 and is kept.
        if (ml !in MIN_VOLUME_ML..MAX_VOLUME_ML) return null
        return HealthRecords.hydration(
            payload = HydrationPayload(
                drunkAt = WireFormats.timestamp(record.startTime),
                volumeMl = ml,
                originApp = record.metadata.dataOrigin.packageName.takeUnless { it.isNullOrBlank() },
            ),
            externalId = externalIdOf(record),
        )
    }

    /**
     * One nutrition entry, or `null` when it carries no finite, positive energy. Every nutrient is
     * carried when present and finite, each independently nullable.
     */
    fun nutrition(record: NutritionRecord): IngestRecordDto? {
        // A missing, zero, negative or non-finite energy drops the whole entry, even when
        // nutrients are present.
        val kcal = record.energy?.inKilocalories?.takeIf { it.isFinite() && it > 0.0 } ?: return null
        return HealthRecords.nutrition(
            payload = NutritionPayload(
                loggedAt = WireFormats.timestamp(record.startTime),
                calories = round(kcal),
                name = record.name.takeUnless { it.isNullOrBlank() },
                meal = mealTypeOf(record.mealType),
                protein = grams(record.protein),
                carbs = grams(record.totalCarbohydrate),
                fat = grams(record.totalFat),
                fiber = grams(record.dietaryFiber),
                sugar = grams(record.sugar),
                saturatedFat = grams(record.saturatedFat),
                sodium = record.sodium?.inMilligrams?.takeIf { it.isFinite() }?.let(::round),
                originApp = record.metadata.dataOrigin.packageName.takeUnless { it.isNullOrBlank() },
            ),
            externalId = externalIdOf(record),
        )
    }

    /** Keeps only the known meal types (1–4); anything else becomes null. */
    private fun mealTypeOf(mealType: Int): Int? =
        mealType.takeIf { it in 1..4 }

    /**
     * An exercise session with its best-effort [enrichment], or `null` for a zero/inverted window.
     * Each enrichment value is sent only when present.
     */
    fun exerciseSession(
        record: ExerciseSessionRecord,
        enrichment: SessionEnrichment = SessionEnrichment.EMPTY,
    ): IngestRecordDto? {
        // Equal start and end times are rejected, so durationSec is always at least 0 and any
        // fraction of a second is truncated.
        if (!record.endTime.isAfter(record.startTime)) return null
        return HealthRecords.exerciseSession(
            payload = ExerciseSessionPayload(
                startTime = WireFormats.timestamp(record.startTime),
                endTime = WireFormats.timestamp(record.endTime),
                durationSeconds = Duration.between(record.startTime, record.endTime).seconds,
                exerciseType = ExerciseTypeMapper.nameOf(record.exerciseType),
                energyKcal = enrichment.energyKcal?.let(::round),
                distanceMeters = enrichment.distanceMeters,
                steps = enrichment.steps,
                avgHeartRate = enrichment.avgHeartRate,
                maxHeartRate = enrichment.maxHeartRate,
                windowActiveKcal = enrichment.windowActiveKcal?.let(::round),
                windowTotalKcal = enrichment.windowTotalKcal?.let(::round),
                kcalIsDerived = enrichment.kcalIsDerived,
                title = record.title?.takeUnless { it.isBlank() },
                originApp = record.metadata.dataOrigin.packageName.takeUnless { it.isNullOrBlank() },
            ),
            externalId = externalIdOf(record),
        )
    }

    /** Best-effort workout metrics, each independently optional. */
    data class SessionEnrichment(
        /** Session energy in kcal. */
        val energyKcal: Double? = null,
        val distanceMeters: Int? = null,
        val steps: Int? = null,
        val avgHeartRate: Int? = null,
        val maxHeartRate: Int? = null,
        /** Active and total kcal over the session window, kept apart from [energyKcal]. */
        val windowActiveKcal: Double? = null,
        val windowTotalKcal: Double? = null,
        /** Whether [energyKcal] was derived rather than read from the source. */
        val kcalIsDerived: Boolean? = null,
    ) {
        companion object {
            val EMPTY = SessionEnrichment()
        }
    }

    /** The SDK-assigned id, or null when it is blank. */
    fun externalIdOf(record: Record): String? =
        record.metadata.id.takeIf { it.isNotBlank() }

    /** A Mass quantity (g) rounded like the rest, or null when absent/non-finite. */
    private fun grams(mass: Mass?): Double? =
        mass?.inGrams?.takeIf { it.isFinite() }?.let(::round)

    /** Rounds to [decimals] decimal places (3 by default). */
    internal fun round(value: Double, decimals: Int = 3): Double {
        // A scale built by repeated multiplication gives exactly 1.0 when decimals is 0, so the
        // value is rounded to a whole number.
        var scale = 1.0
        repeat(decimals) { scale *= 10.0 }
        // Ties round toward positive infinity. For example, 72.34567 → 72345.67 → 72346 → 72.346,
        // and -0.0005 rounds to 0.0. roundToLong throws for NaN.
        return (value * scale).roundToLong() / scale
    }
}
