package fr.sytavio.lifetrack.data.measurements

/**
 * The measurement routes and query values the client builds, all under
 * `/api/health`: the history list at [MEASUREMENTS] and the shared stats
 * envelope at [MEASUREMENTS_STATS].
 */
object MeasurementsApi {
    private const val BASE = "/api/health"

    /** List of measurement records. */
    const val MEASUREMENTS = "$BASE/measurements"

    /** The shared stats envelope for measurements. */
    const val MEASUREMENTS_STATS = "$BASE/measurements/stats"

    /** Reverse-chronological sort token. */
    const val NEWEST_FIRST = "-measured_at"

    /** The history page size. */
    const val HISTORY_PAGE_SIZE = "200"

    /** The derived US-Navy body-fat series key within the stats envelope. */
    const val NAVY_SERIES = "body_fat_navy_pct"

    /** The stats key carrying the record count in the range. */
    const val META_COUNT = "count"

    /** The route of the single measurement with id [rowId]. */
    fun measurement(rowId: Long): String = "$MEASUREMENTS/$rowId"
}
