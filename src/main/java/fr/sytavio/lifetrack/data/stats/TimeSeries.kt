/*
 * Holds a named list of points whose derived properties look only at non-null values, so a series
 * of null-only points counts as empty and has no max, min or latest.
 */
package fr.sytavio.lifetrack.data.stats

/** A named series of points whose values may be null. */
data class TimeSeries(
    val name: String,
    val points: List<SeriesPoint> = emptyList(),
) {
    companion object {
        val EMPTY = TimeSeries("")
    }

    /**
     * True even when points exist, as long as every value is null.
     */
    val isEmpty: Boolean get() = points.none { it.value != null }

    val values: List<Double> get() = points.mapNotNull { it.value }

    val latest: Double? get() = points.lastOrNull { it.value != null }?.value

    val max: Double? get() = values.maxOrNull()

    val min: Double? get() = values.minOrNull()
}
