package fr.sytavio.lifetrack.data.stats

/** Sleep aggregates over a period. */
data class SleepKpis(
    val avgAsleepMin: Double?,
    val avgInBedMin: Double?,
    val trackedNights: Int,
    val avgEfficiencyPct: Double?,
    val totalAsleepMin: Double?,
    val avgDeepMin: Double?,
    val avgLightMin: Double?,
    val avgRemMin: Double?,
    val avgAwakeMin: Double?,
)
