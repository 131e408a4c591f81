/*
 * Turns training catalogue requests into cached reads and cache-clearing writes against the
 * LifeTrack API. Reads hand a cache key, a decode lambda and a request lambda to the fetcher,
 * which decides whether the network is hit and reports staleness. Writes call the API client
 * directly, map any failure through failed, and call invalidate only after the server accepted the
 * change. The plan and session updates issue several requests in a fixed order and finish by
 * reading the list again through the cache they have just cleared.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject

/**
 * Default [TrainingCatalogRepository]: cached reads of the training catalogue through the [CachedFetcher] under
 * `training.*` keys, and writes that clear the cache once they succeed so the next read refetches.
 *
 * The catalogue reads walk the paginated envelope ([PageDto]). [activity] asks for
 * `GET /api/training/stats/activity` and, when the server answers 404, falls back to `stats/adherence`.
 */
internal class DefaultTrainingCatalogRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
    private val zone: ZoneId = ZoneId.systemDefault(),
) : TrainingCatalogRepository {

    /**
     * Failures pass through unchanged; on success the staleness is carried over. Plans for which
     * toPlan returns null are dropped, and the rest are sorted by startsOn on the client as well
     * as by the server's sort parameter.
     */
    override suspend fun plans(): DataResult<List<TrainingPlan>> =
        when (
            val result = page(
                key = "training.plans",
                path = "/api/training/plans",
                query = mapOf("page_size" to "200", "sort" to "starts_on"),
                serializer = PlanDto.serializer(),
            )
        ) {
            is DataResult.Success ->
                DataResult.Success(result.value.mapNotNull(PlanDto::toPlan).sortedBy { it.startsOn }, result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * Unlike plans, every session DTO maps to a session, and the server's name order is kept.
     */
    override suspend fun sessions(): DataResult<List<TrainingSession>> =
        when (
            val result = page(
                key = "training.sessions",
                path = "/api/training/sessions",
                query = mapOf("page_size" to "200", "sort" to "name"),
                serializer = SessionDto.serializer(),
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.map(SessionDto::toSession), result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * The include_archived flag makes archived exercises part of the catalogue list. The page size
     * comes from the shared TrainingApi constant instead of a literal.
     */
    override suspend fun exercises(): DataResult<List<TrainingExercise>> =
        when (
            val result = page(
                key = "training.exercises",
                path = "/api/training/exercises",
                query = mapOf("page_size" to TrainingApi.CATALOGUE_PAGE_SIZE, "sort" to "name", "include_archived" to "true"),
                serializer = ExerciseDto.serializer(),
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.map(ExerciseDto::toExercise), result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * The cache key embeds the ISO text of both dates, so each date window is cached separately.
     */
    override suspend fun activity(from: LocalDate, to: LocalDate): DataResult<TrainingActivity> =
        fetcher.fetch(
            key = "training.activity.$from.$to",
            decode = { body -> lifeTrackJson.decodeFromString(ActivityDto.serializer(), body).toActivity() },
        ) {
            // The primary and fallback requests send the same window query.
            val primary = api.get("/api/training/stats/activity", window(from, to), AuthMode.JWT_ONLY)
            // Only a 404 triggers the fallback, and any other failure is returned as is. The body
            // is decoded with the ActivityDto decoder whichever endpoint answered.
            if (primary is ApiResult.Failure && primary.httpStatus == HTTP_NOT_FOUND) {
                // The cumulative adherence fallback (see the KDoc).
                api.get("/api/training/stats/adherence", window(from, to), AuthMode.JWT_ONLY)
            } else {
                primary
            }
        }

    /**
     * The key holds the exercise id and both dates, so each exercise and window pair gets its own
     * cache entry.
     */
    override suspend fun exerciseProgress(exerciseId: Long, from: LocalDate, to: LocalDate): DataResult<ExerciseProgress> =
        fetcher.fetch(
            key = "training.progress.$exerciseId.$from.$to",
            decode = { body ->
                lifeTrackJson.decodeFromString(ExerciseProgressDto.serializer(), body).toProgress()
            },
        ) {
            api.get(TrainingApi.exerciseStats(exerciseId), window(from, to), AuthMode.JWT_ONLY)
        }

    // --- Writes: each successful write clears the cache so the next read refetches ---

    override suspend fun createPlan(draft: PlanDraft): TrainingWriteResult<TrainingPlan> {
        // A non-Ok result is cast to Failure and returned at once, before the cache is touched.
        val ok = api.post("/api/training/plans", encode(planCreateBody(draft)))
            .let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        // The cache is cleared before decoding because the plan already exists on the server even
        // if its response cannot be parsed.
        invalidate()
        // If the body does not parse, or toPlan returns null, the result is Refused with a payload
        // failure although the write itself succeeded.
        return decoded(ok.value, PlanDto.serializer())?.toPlan()?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    override suspend fun updatePlan(existing: TrainingPlan, draft: PlanDraft): TrainingWriteResult<TrainingPlan> {
        // 1. Metadata. 2. Per weekday: reconcile the day's entry to the draft. 3. Re-read.
        api.patch(TrainingApi.plan(existing.id), encode(planUpdateBody(draft)))
            .let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        // Each of the seven weekdays is reconciled on its own. A failure returns at once, so days
        // processed earlier keep their changes and the cache is not cleared.
        for (weekday in WEEKDAYS) {
            // Example: one entry with session 5 and wanted 5 is skipped; one entry with wanted
            // null is deleted only; no entry with wanted 7 gets a single POST.
            val current = existing.entriesOn(weekday)
            val wanted = draft.sessions[weekday]
            when {
                current.size > 1 -> Unit // a day holding several entries is left as it is
                current.size == 1 && current.first().sessionId == wanted -> Unit // no net change
                else -> {
                    // Clear the day, then add the wanted entry.
                    for (stale in current) {
                        val del = api.delete(TrainingApi.planEntry(existing.id, stale.id))
                        // A 404 on delete means the entry is already gone, so the loop continues.
                        if (del is ApiResult.Failure && del.httpStatus != HTTP_NOT_FOUND) return failed(del)
                    }
                    // A null wanted session leaves the day empty after clearing.
                    wanted?.let {
                        api.post(TrainingApi.planEntries(existing.id), encode(planEntryBody(weekday, it)))
                            .let { post -> if (post is ApiResult.Failure) return failed(post) }
                    }
                }
            }
        }
        // The clear must come before reread, so that plans() fetches the updated plan rather than
        // the cached copy.
        invalidate()
        return reread(existing.id)
    }

    /**
     * A 404 counts as success because the plan no longer exists either way.
     */
    override suspend fun deletePlan(planId: Long): TrainingWriteResult<Unit> {
        val out = api.delete(TrainingApi.plan(planId))
        if (out is ApiResult.Failure && out.httpStatus != HTTP_NOT_FOUND) return failed(out)
        invalidate()
        return TrainingWriteResult.Ok(Unit)
    }

    override suspend fun createSession(draft: SessionDraft): TrainingWriteResult<TrainingSession> {
        val ok = api.post("/api/training/sessions", encode(sessionCreateBody(draft)))
            .let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        invalidate()
        return decoded(ok.value, SessionDto.serializer())?.toSession()?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    override suspend fun updateSession(existing: TrainingSession, draft: SessionDraft): TrainingWriteResult<TrainingSession> {
        // 1. Metadata. 2. Deletes. 3. Texts, and adds that get their server ids. 4. One order write. 5. Re-read for
        // the fresh session.
        api.patch(TrainingApi.session(existing.id), encode(sessionUpdateBody(draft)))
            .let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        // Only draft lines that already carry a server item id are kept; new lines have a null
        // itemId.
        val keptItemIds = draft.lines.mapNotNull { it.itemId }.toSet()
        // Remove the items the draft no longer keeps before any line is written or added.
        for (item in existing.items) {
            // Items the draft still references are not deleted here; they are patched in the loop
            // below.
            if (item.id in keptItemIds) continue
            val del = api.delete(TrainingApi.sessionItem(existing.id, item.id))
            if (del is ApiResult.Failure && del.httpStatus != HTTP_NOT_FOUND) return failed(del)
        }
        // Ids are collected in draft line order so that a single order write can set the final
        // sequence.
        val orderedItemIds = ArrayList<Long>()
        draft.lines.forEachIndexed { index, line ->
            val body = encode(sessionItemBody(line, index))
            // Existing items are patched with their new index in the body.
            if (line.itemId != null) {
                api.patch(TrainingApi.sessionItem(existing.id, line.itemId), body).let { res ->
                    if (res is ApiResult.Failure) return failed(res)
                }
                orderedItemIds += line.itemId
            } else {
                val posted = api.post(TrainingApi.sessionItems(existing.id), body).let { res ->
                    res as? ApiResult.Ok ?: return failed(res as ApiResult.Failure)
                }
                // A new item's id is added only if the response decodes and the id is positive;
                // otherwise that item is missing from the order list.
                decoded(posted.value, SessionItemDto.serializer())?.id?.let { if (it > 0) orderedItemIds += it }
            }
        }
        // When no id was collected, for example an empty draft, the order write is skipped.
        if (orderedItemIds.isNotEmpty()) {
            api.put(TrainingApi.sessionItemsOrder(existing.id), encode(itemsOrderBody(orderedItemIds)))
                .let { if (it is ApiResult.Failure) return failed(it) }
        }
        invalidate()
        // If the reread fails or the session is missing from the list, the result is Refused even
        // though every write succeeded.
        return (sessions() as? DataResult.Success)?.value?.firstOrNull { it.id == existing.id }?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    override suspend fun deleteSession(sessionId: Long): TrainingWriteResult<Unit> =
        deleteOrAlreadyGone(TrainingApi.session(sessionId))

    /**
     * A null exerciseId creates the exercise with POST; otherwise the existing one is patched.
     */
    override suspend fun saveExercise(exerciseId: Long?, draft: ExerciseDraft): TrainingWriteResult<TrainingExercise> {
        val body = encode(exerciseBody(draft))
        val ok = (
            if (exerciseId != null) api.patch(TrainingApi.exercise(exerciseId), body)
            else api.post("/api/training/exercises", body)
            ).let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        invalidate()
        return decoded(ok.value, ExerciseDto.serializer())?.toExercise()?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    override suspend fun deleteExercise(exerciseId: Long): TrainingWriteResult<Unit> =
        deleteOrAlreadyGone(TrainingApi.exercise(exerciseId))

    override suspend fun setSportTypes(exerciseId: Long, sportTypes: List<TrainingSportType>): TrainingWriteResult<TrainingExercise> {
        // The sport types are written through the exercise's own PATCH.
        val ok = api.patch(TrainingApi.exercise(exerciseId), encode(sportTypesBody(sportTypes)))
            .let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        // Clearing happens before decoding, as in the other writes, because the server has already
        // stored the change.
        invalidate()
        return decoded(ok.value, ExerciseDto.serializer())?.toExercise()?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    /**
     * The response body is not read; success only needs an Ok result.
     */
    override suspend fun updateCompletion(completionId: Long, values: CompletionValues): TrainingWriteResult<Unit> {
        api.patch(TrainingApi.completion(completionId), encode(completionBody(values)))
            .let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        invalidate()
        return TrainingWriteResult.Ok(Unit)
    }

    override suspend fun runMatching(date: LocalDate): TrainingWriteResult<MatchingRun> {
        // The date and the zone id go in the path's query string, and the POST carries an empty
        // JSON object as its body.
        val path = "/api/training/matching/run?date=$date&tz=${zone.id}"
        val ok = api.post(path, EMPTY_BODY).let { it as? ApiResult.Ok ?: return failed(it as ApiResult.Failure) }
        invalidate()
        // toRun receives the requested date in addition to the decoded response.
        return decoded(ok.value, MatchingRunDto.serializer())?.toRun(date)?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    // --- Helpers ---

    private suspend fun deleteOrAlreadyGone(path: String): TrainingWriteResult<Unit> {
        // A 404 is treated as already deleted and still clears the cache.
        val out = api.delete(path)
        if (out is ApiResult.Failure && out.httpStatus != HTTP_NOT_FOUND) return failed(out)
        invalidate()
        return TrainingWriteResult.Ok(Unit)
    }

    private suspend fun reread(planId: Long): TrainingWriteResult<TrainingPlan> =
        (plans() as? DataResult.Success)?.value?.firstOrNull { it.id == planId }?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))

    /**
     * 404 maps to Unavailable with no message; any other status becomes Refused with the failure
     * kind and the server's message. Deletes filter out 404 before calling this, so they never get
     * Unavailable.
     */
    private fun <T> failed(failure: ApiResult.Failure): TrainingWriteResult<T> = when (failure.httpStatus) {
        HTTP_NOT_FOUND -> TrainingWriteResult.Unavailable
        else -> TrainingWriteResult.Refused(DataMessages.of(failure.failure, failure.serverMessage))
    }

    /**
     * clear() takes no key, so any write discards every cached training entry, including plans,
     * activity and progress.
     */
    private suspend fun invalidate() {
        fetcher.clear()
    }

    /** The shared cache driver over a paginated catalogue envelope: one request per fetch, no client-side paging. */
    private suspend fun <T> page(key: String, path: String, query: Map<String, String>, serializer: KSerializer<T>): DataResult<List<T>> =
        fetcher.fetch(
            key = key,
            decode = { body -> lifeTrackJson.decodeFromString(PageDto.serializer(serializer), body).items },
        ) {
            // Only the first page is requested; items beyond the page size are never fetched.
            api.get(path, query, AuthMode.JWT_ONLY)
        }

    /**
     * Dates are sent as ISO-8601 text, and the repository's zone id is sent with them so the
     * server can place the window in that zone.
     */
    private fun window(from: LocalDate, to: LocalDate): Map<String, String> =
        mapOf("from" to from.toString(), "to" to to.toString(), "tz" to zone.id)

    /** Decodes [body], or null when it does not parse. */
    private fun <T> decoded(body: String, serializer: DeserializationStrategy<T>): T? =
        runCatching { lifeTrackJson.decodeFromString(serializer, body) }.getOrNull()

    /**
     * Every write body is a JsonObject built by the body helpers and serialized with the shared
     * JSON configuration.
     */
    private fun encode(body: JsonObject): String =
        lifeTrackJson.encodeToString(JsonObject.serializer(), body)

    private companion object {
        // Used for the activity fallback, for deletes of entries that are already gone, and for
        // mapping failures to Unavailable.
        const val HTTP_NOT_FOUND = 404
        const val EMPTY_BODY = "{}"
        // An inclusive range of seven values, used as the keys for entriesOn and draft.sessions.
        val WEEKDAYS = 0..6
        val PAYLOAD = SyncFailure.PAYLOAD
    }
}
