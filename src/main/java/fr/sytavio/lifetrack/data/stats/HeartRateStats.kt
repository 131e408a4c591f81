package fr.sytavio.lifetrack.data.stats

data class HeartRateStats(
    val range: StatsRange,
    val resting: TimeSeries,
    val restingMa7: TimeSeries,
    val average: TimeSeries,
    val kpis: HeartRateKpis,
) {
    /** Descent (negative) or rise of the resting heart rate over the window. */
    val changeBpm: Double?
        get() {
            val values = resting.values
            if (values.size < 2) return null
            // Uses only the endpoints, not min or max: 62 first and 58 last gives -4.
            return values.last() - values.first()
        }
}
