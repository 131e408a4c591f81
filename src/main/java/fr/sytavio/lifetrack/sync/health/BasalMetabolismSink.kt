package fr.sytavio.lifetrack.sync.health

/** Receives the daily resting metabolism (kcal/day). */
fun interface BasalMetabolismSink {
    /** [kcalPerDay] may be null when no value is available. */
    fun putBasalMetabolism(kcalPerDay: Double?)

    /**
     * Calls on NONE have no effect, whatever value, null included.
     */
    companion object {
        /** A sink that ignores the value. */
        val NONE = BasalMetabolismSink { }
    }
}
