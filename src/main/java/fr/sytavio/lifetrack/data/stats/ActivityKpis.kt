/*
 * Holds activity summary figures: tracked days against days, plus averages and totals of steps,
 * active kcal and distance in metres, each nullable.
 */
package fr.sytavio.lifetrack.data.stats

data class ActivityKpis(
    val trackedDays: Int,
    val days: Int,
    val avgSteps: Double?,
    val totalSteps: Double?,
    val avgActiveKcal: Double?,
    val totalActiveKcal: Double?,
    val avgDistanceM: Double?,
    val totalDistanceM: Double?
)
