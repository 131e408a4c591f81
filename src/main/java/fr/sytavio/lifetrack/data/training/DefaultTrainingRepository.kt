/*
 * Loads a day's training plan through a cached fetcher, and ticks or unticks plan items through
 * the training API. Every request uses JWT-only auth and sends the zone id, so the server reads
 * the calendar day in the same zone as the caller. HTTP failures become TrainingCheckResult
 * values, so callers never see raw statuses. Side requests, such as the upcoming-days window, turn
 * any failure into an empty result.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.DeserializationStrategy

/**
 * The zone defaults to the device's, and every day string and tz parameter sent by this class is
 * built from it.
 */
class DefaultTrainingRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
    private val zone: ZoneId = ZoneId.systemDefault(),
) : TrainingRepository {

    override suspend fun day(date: LocalDate): DataResult<TrainingDay> =
        when (val plan = fetcher.fetch(
            key = "training.day.$date",
            decode = { lifeTrackJson.decodeFromString(TrainingTodayDto.serializer(), it) },
            fetch = {
                api.get(
                    path = "/api/training/today",
                    query = mapOf("date" to date.toString(), "tz" to zone.id),
                    auth = AuthMode.JWT_ONLY,
                )
            },
        )) {
            is DataResult.Success -> {
                // Only a plan without a staleness marker triggers the extra upcoming-days request.
                // A stale plan is shown with an empty upcoming list, and its staleness is passed
                // on unchanged.
                val upcoming = if (plan.staleness == null) upcoming(date) else emptyList()
                DataResult.Success(plan.value.toTrainingDay(date, upcoming), plan.staleness)
            }
            is DataResult.Failure -> plan
        }

    override suspend fun setDone(
        item: TrainingItem,
        date: LocalDate,
        done: Boolean,
    ): TrainingCheckResult =
        if (done) tick(item, date) else untick(item, date)

    private suspend fun tick(item: TrainingItem, date: LocalDate): TrainingCheckResult {
        val body = lifeTrackJson.encodeToString(
            TickRequestDto.serializer(),
            TickRequestDto(day = date.toString(), tz = zone.id),
        )
        return when (val result = api.post(TrainingApi.tick(item.id), body, AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> {
                // If the body decodes, the server's completion is applied to the item. If the body
                // is empty or unreadable, the item is still marked done with a MANUAL source, so a
                // tick the server accepted is never reported as failed.
                val applied = decode(result.value, CompletionDto.serializer())
                    ?.applyTo(item)
                    ?: item.copy(done = true, doneSource = TrainingCheckSource.MANUAL)
                TrainingCheckResult.Applied(applied)
            }

            is ApiResult.Failure -> when (result.httpStatus) {
                // Already ticked on the server: settle as done.
                HTTP_CONFLICT -> TrainingCheckResult.Applied(item.copy(done = true))

                // A missing item is reported as unavailable rather than refused, so no server
                // message is built for it.
                HTTP_NOT_FOUND -> TrainingCheckResult.Unavailable

                else -> refused(result)
            }
        }
    }

    private suspend fun untick(item: TrainingItem, date: LocalDate): TrainingCheckResult =
        when (
            val result = api.delete(
                TrainingApi.tick(item.id),
                mapOf("day" to date.toString(), "tz" to zone.id),
                AuthMode.JWT_ONLY,
            )
        ) {
            is ApiResult.Ok -> TrainingCheckResult.Applied(
                item.copy(done = false, doneAt = null, doneSource = null, completionId = null),
            )

            // Already absent on the server: settle as not done.
            is ApiResult.Failure -> when (result.httpStatus) {
                // Both outcomes clear the same four completion fields, so a successful delete and
                // an already-absent completion leave the item in the same state.
                HTTP_NOT_FOUND -> TrainingCheckResult.Applied(
                    item.copy(done = false, doneAt = null, doneSource = null, completionId = null),
                )
                else -> refused(result)
            }
        }

    /**
     * The user-facing message is built from the failure kind together with any message the server
     * returned.
     */
    private fun refused(result: ApiResult.Failure): TrainingCheckResult =
        TrainingCheckResult.Refused(
            failure = result.failure,
            message = DataMessages.of(result.failure, result.serverMessage),
        )

    /** Best-effort peek at the next days; never fatal to the day view. */
    private suspend fun upcoming(date: LocalDate): List<TrainingUpcomingDay> =
        get<PlanWindowDto>(
            path = "/api/training/plan",
            query = mapOf(
                "from" to date.plusDays(1).toString(),
                "to" to date.plusDays(TrainingApi.UPCOMING_DAYS).toString(),
                "tz" to zone.id,
            ),
            serializer = PlanWindowDto.serializer(),
        )?.toUpcoming().orEmpty()

    /**
     * Returns null for every API failure, and decode returns null for every parse error. Callers
     * such as upcoming therefore fall back with orEmpty instead of handling errors.
     */
    private suspend fun <T> get(
        path: String,
        query: Map<String, String>,
        serializer: DeserializationStrategy<T>,
    ): T? = when (val result = api.get(path, query, AuthMode.JWT_ONLY)) {
        is ApiResult.Ok -> decode(result.value, serializer)
        is ApiResult.Failure -> null
    }

    /**
     * runCatching catches any decoding exception, so a malformed body gives null rather than an
     * error.
     */
    private fun <T> decode(body: String, serializer: DeserializationStrategy<T>): T? =
        runCatching { lifeTrackJson.decodeFromString(serializer, body) }.getOrNull()

    /**
     * These are the only two HTTP statuses with their own meaning here; tick and untick send every
     * other failure to refused.
     */
    companion object {
        const val HTTP_CONFLICT = 409
        const val HTTP_NOT_FOUND = 404
    }
}
