/*
 * Groups activity data for one StatsRange: steps, active kcal, total kcal and distance, each as a
 * TimeSeries with its Ma7 companion, plus ActivityKpis.
 */
package fr.sytavio.lifetrack.data.stats

data class ActivityStats(
    val range: StatsRange,

    val steps: TimeSeries,
    val stepsMa7: TimeSeries,

    val activeKcal: TimeSeries,
    val activeKcalMa7: TimeSeries,

    val totalKcal: TimeSeries,
    val totalKcalMa7: TimeSeries,

    val distanceM: TimeSeries,
    val distanceMa7: TimeSeries,

    val kpis: ActivityKpis
)
