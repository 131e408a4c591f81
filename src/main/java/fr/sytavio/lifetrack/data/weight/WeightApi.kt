package fr.sytavio.lifetrack.data.weight

/** The weight routes the client builds, under `/api/health`. */
object WeightApi {
    private const val BASE = "/api/health"

    /** The route of the single weigh-in with id [id]. */
    fun weight(id: Long): String = "$BASE/weights/$id"

    /** The route of the tracking schedule of [kind]. */
    fun schedule(kind: ScheduleKind): String = "$BASE/schedules/${kind.wire}"
}
