package fr.sytavio.lifetrack.sync.health

import java.time.LocalDate

/**
 * Daily heart-rate aggregate for one [day]. [avgBpm]/[minBpm]/[maxBpm]/[restingBpm] may be null.
 * [restingMeasured] tells whether [restingBpm] comes from a measured resting value.
 */
data class DailyHeartRate(
    val day: LocalDate,
    val avgBpm: Int?,
    val minBpm: Int?,
    val maxBpm: Int?,
    val restingBpm: Int?,
    val restingMeasured: Boolean,
    val sampleCount: Int,
    /**
     * Minutes spent in each intensity zone (index 0 = zone 1).
     */
    val zoneMinutes: List<Int> = emptyList(),
)
