/*
 * Groups one range's raw and trend series, optional plan and projection series, and its KPIs.
 */
package fr.sytavio.lifetrack.data.stats

data class WeightStats(
    val range: StatsRange,
    val raw: TimeSeries,
    val trend: TimeSeries,
    val plan: TimeSeries?,
    val projection: TimeSeries?,
    val kpis: WeightKpis
)
