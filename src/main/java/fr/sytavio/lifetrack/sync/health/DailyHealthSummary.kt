/*
 * Flattens one day's sleep and heart-rate data into a serializable record keyed by a date string.
 * ofSleep and ofHeartRate each build a partial record that fills only their own group of fields.
 * mergedWith combines two records, so merging a sleep record with a heart-rate record yields one
 * full day. The derived properties read the nullable fields to tell which groups are present.
 */
package fr.sytavio.lifetrack.sync.health

import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/**
 * Résumé santé d'une journée (sommeil et fréquence cardiaque), mis à plat.
 */
@Serializable
data class DailyHealthSummary(
    val day: String,
    val sleepMinutes: Int? = null,
    val asleepMinutes: Int? = null,
    val deepMinutes: Int? = null,
    val lightMinutes: Int? = null,
    val remMinutes: Int? = null,
    val awakeMinutes: Int? = null,
    val heartRateAvg: Int? = null,
    val heartRateMin: Int? = null,
    val heartRateMax: Int? = null,
    val heartRateResting: Int? = null,
    /** Indique si la FC repos a été mesurée. */
    val heartRateRestingMeasured: Boolean = false
) {
    val hasSleep: Boolean get() = sleepMinutes != null
    /**
     * Min or max alone does not count; only the average or the resting value marks heart-rate data
     * as present.
     */
    val hasHeartRate: Boolean get() = heartRateAvg != null || heartRateResting != null

    /**
     * Yields null instead of throwing when day is not an ISO date; dates written by the factories
     * always parse back.
     */
    val date: LocalDate? get() = runCatching { LocalDate.parse(day) }.getOrNull()

    /** [profond, léger, REM, éveil] en minutes ; null si aucune phase profond/léger/REM. */
    val stageMinutes: List<Int>?
        get() {
            // Awake minutes alone do not produce a breakdown.
            if (deepMinutes == null && lightMinutes == null && remMinutes == null) return null
            // Missing phases become 0, so deep=60 with the rest null gives [60, 0, 0, 0].
            return listOf(deepMinutes ?: 0, lightMinutes ?: 0, remMinutes ?: 0, awakeMinutes ?: 0)
        }

    /** Fusion : les valeurs de [other] priment, sans rien écraser avec du null. */
    fun mergedWith(other: DailyHealthSummary): DailyHealthSummary = DailyHealthSummary(
        day = day,
        sleepMinutes = other.sleepMinutes ?: sleepMinutes,
        asleepMinutes = other.asleepMinutes ?: asleepMinutes,
        deepMinutes = other.deepMinutes ?: deepMinutes,
        lightMinutes = other.lightMinutes ?: lightMinutes,
        remMinutes = other.remMinutes ?: remMinutes,
        awakeMinutes = other.awakeMinutes ?: awakeMinutes,
        heartRateAvg = other.heartRateAvg ?: heartRateAvg,
        heartRateMin = other.heartRateMin ?: heartRateMin,
        heartRateMax = other.heartRateMax ?: heartRateMax,
        heartRateResting = other.heartRateResting ?: heartRateResting,
        heartRateRestingMeasured = heartRateRestingMeasured || other.heartRateRestingMeasured,
    )

    /**
     * Conversions round half up: 89 s becomes 1 minute and 90 s becomes 2.
     */
    companion object {
        // The total is always set, while each phase stays null when the night lacks it.
        fun ofSleep(day: LocalDate, night: SleepNight) = DailyHealthSummary(
            day = day.toString(),
            sleepMinutes = night.totalSeconds.minutes(),
            asleepMinutes = night.asleepSeconds?.minutes(),
            deepMinutes = night.deepSeconds?.minutes(),
            lightMinutes = night.lightSeconds?.minutes(),
            remMinutes = night.remSeconds?.minutes(),
            awakeMinutes = night.awakeSeconds?.minutes(),
        )

        // Sleep fields stay null here, so hasSleep is false until this record is merged with a
        // sleep record.
        fun ofHeartRate(heartRate: DailyHeartRate) = DailyHealthSummary(
            day = heartRate.day.toString(),
            heartRateAvg = heartRate.avgBpm,
            heartRateMin = heartRate.minBpm,
            heartRateMax = heartRate.maxBpm,
            heartRateResting = heartRate.restingBpm,
            heartRateRestingMeasured = heartRate.restingMeasured,
        )

        /** Secondes → minutes arrondies. */
        private fun Long.minutes(): Int = (this / 60.0).roundToInt()
    }
}
