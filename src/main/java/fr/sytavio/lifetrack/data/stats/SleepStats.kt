package fr.sytavio.lifetrack.data.stats

data class SleepStats(
    val range: StatsRange,
    /** Durée de sommeil (asleep). */
    val asleep: TimeSeries,
    /** Durée en lit (in bed). */
    val inBed: TimeSeries,
    /** Moyenne glissante 7 j de l'asleep. */
    val asleepMa7: TimeSeries,
    /** Stages de sleep — optionnels, peuvent être vides. */
    val deep: TimeSeries,
    val light: TimeSeries,
    val rem: TimeSeries,
    val awake: TimeSeries,
    val kpis: SleepKpis,
) {
    /**
     * True if at least one stage series has data; asleep and inBed are not considered.
     */
    val hasStages: Boolean get() = !deep.isEmpty || !light.isEmpty || !rem.isEmpty || !awake.isEmpty
}
