/*
 * Holds summary heart-rate figures, where each bpm value and the latest date may be null.
 */
package fr.sytavio.lifetrack.data.stats

import java.time.LocalDate

data class HeartRateKpis(
    val latestBpm: Double?,
    val latestDate: LocalDate?,
    val avgBpm: Double?,
    val minBpm: Double?,
    val maxBpm: Double?,
    val trackedDays: Int,
)
