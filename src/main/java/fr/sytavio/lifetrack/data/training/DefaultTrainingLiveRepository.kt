package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.valueOrNull
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonObject

/**
 * [TrainingLiveRepository] backed by the LifeTrack API:
 *  - `GET /api/training/live` → [LiveScreenDto], read through the [CachedFetcher].
 *  - Start, log and update answer the full screen DTO, which is decoded and handed back; every
 *    successful write clears the fetcher's cache first.
 *  - A `409` carrying the busy payload decodes to [LiveWrite.Busy]; a `404` on a mutation maps to
 *    [LiveWrite.Unavailable]; everything else → [LiveWrite.Refused].
 *
 * The startable list puts today's planned sessions first, followed by the non-archived session
 * catalogue minus the sessions already planned today.
 */
class DefaultTrainingLiveRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : TrainingLiveRepository {

    override suspend fun screen(): DataResult<LiveScreen> =
        fetcher.fetch(CACHE_KEY, ::decodeScreen) {
            api.get("/api/training/live", emptyMap(), AuthMode.JWT_ONLY)
        }

    override suspend fun startable(): DataResult<List<LiveStartable>> {
        // The two arms are resolved independently: whichever answered keeps its value; a failed arm
        // loses only its own rows.
        val today = plannedToday()
        // The two fetches run one after the other, and a failure in one never stops the other.
        val catalogue = catalogue()
        val plannedToday = today.valueOrNull
        val sessions = catalogue.valueOrNull
        if (plannedToday == null && sessions == null) {
            // Neither arm has a value: the catalogue's outcome decides.
            return when (catalogue) {
                is DataResult.Success -> DataResult.Success(emptyList(), catalogue.staleness)
                is DataResult.Failure -> catalogue
            }
        }
        // Today's plan leads; the catalogue completes it, minus the sessions already planned.
        val startedIds = plannedToday.orEmpty().mapTo(mutableSetOf()) { it.sessionId }
        // Here is an example. Today's plan gives sessions 5 and 3, and the catalogue gives 1, 3
        // and 7 in name order. The list becomes 5, 3, 1, 7, and the planned copy of 3 is the one
        // kept.
        val rest = sessions.orEmpty().filter { it.sessionId !in startedIds }
        // Today's staleness wins; the catalogue's is used only when today did not succeed.
        val staleness = (today as? DataResult.Success)?.staleness
            ?: (catalogue as? DataResult.Success)?.staleness
        return DataResult.Success(plannedToday.orEmpty() + rest, staleness)
    }

    /**
     * Today's items grouped to one [LiveStartable] per session, in first-seen order; items without a
     * session (id not above 0) are skipped.
     */
    private suspend fun plannedToday(): DataResult<List<LiveStartable>> =
        fetcher.fetch("training.live.today", { body: String ->
            val dto = lifeTrackJson.decodeFromString(TrainingTodayDto.serializer(), body)
            // Here is an example. Rows with session ids 4, 0, 9 and 4 give two entries: 4 with an
            // exercise count of 2 and 9 with 1. The count is rows per session, not distinct
            // exercises.
            dto.items
                .filter { it.sessionId > 0L }
                .groupBy { it.sessionId }
                .map { (sessionId, rows) ->
                    LiveStartable(
                        sessionId = sessionId,
                        // First non-blank name among the session's rows.
                        name = rows.firstNotNullOfOrNull { it.sessionName?.trim()?.takeIf(String::isNotEmpty) }.orEmpty(),
                        itemCount = rows.size,
                        plannedToday = true,
                    )
                }
        }) {
            api.get("/api/training/today", emptyMap(), AuthMode.JWT_ONLY)
        }

    /**
     * The trainer's session catalogue sorted by name, archived entries left out and the exercise
     * count taken from each session's items.
     */
    private suspend fun catalogue(): DataResult<List<LiveStartable>> =
        fetcher.fetch("training.live.sessions", { body: String ->
            val page = lifeTrackJson.decodeFromString(
                PageDto.serializer(SessionDto.serializer()),
                body,
            )
            page.items
                .filterNot { it.archived }
                .map { dto ->
                    LiveStartable(
                        sessionId = dto.id,
                        name = dto.name.trim(),
                        itemCount = dto.items.size,
                    )
                }
        }) {
            // Only one page is requested, so at most 200 sessions reach the startable list.
            api.get(
                path = "/api/training/sessions",
                query = mapOf("page_size" to "200", "sort" to "name"),
                auth = AuthMode.JWT_ONLY,
            )
        }

    override suspend fun start(sessionId: Long, replace: Boolean, mode: LiveSessionMode): LiveWrite<LiveScreen> {
        val result = api.put(
            path = "/api/training/live",
            body = encode(liveStartBody(sessionId, replace, mode)),
        )
        return screenWrite(result)
    }

    override suspend fun logSet(draft: SetDraft): LiveWrite<LiveScreen> {
        val result = api.post("/api/training/live/sets", encode(setCreateBody(draft)))
        return screenWrite(result)
    }

    override suspend fun updateSet(setId: Long, draft: SetDraft): LiveWrite<LiveScreen> {
        val result = api.patch(
            path = TrainingApi.liveSet(setId),
            body = encode(setUpdateBody(draft)),
        )
        return screenWrite(result)
    }

    override suspend fun deleteSet(setId: Long): LiveWrite<LiveScreen> {
        return when (val result = api.delete(TrainingApi.liveSet(setId))) {
            is ApiResult.Ok -> {
                // The cache is cleared before the read-back. Otherwise `screen()` could answer the
                // cached screen from before the delete, which still shows the deleted set.
                invalidate()
                // The delete answers no screen; read it back once the cache is cleared.
                when (val screen = screen()) {
                    is DataResult.Success -> LiveWrite.Ok(screen.value)
                    is DataResult.Failure -> LiveWrite.Refused(screen.message)
                }
            }
            is ApiResult.Failure -> result.refused()
        }
    }

    override suspend fun finish(): LiveWrite<LiveCloseReport> = closeWrite("/api/training/live/finish")

    override suspend fun abandon(): LiveWrite<LiveCloseReport> = closeWrite("/api/training/live/abandon")

    /** The finish/abandon sequence: POST the empty command, clear the cache, decode the report. */
    private suspend fun closeWrite(path: String): LiveWrite<LiveCloseReport> =
        when (val result = api.post(path, body = EMPTY_BODY)) {
            is ApiResult.Ok -> {
                // As in `screenWrite`, the cache is cleared before the report is decoded. An
                // unreadable report still yields `Refused(PAYLOAD)`, even though the session was
                // closed.
                invalidate()
                decoded(result.value, LiveCloseReportDto.serializer())
                    ?.toReport()
                    ?.let { LiveWrite.Ok(it) }
                    ?: LiveWrite.Refused(DataMessages.of(SyncFailure.PAYLOAD))
            }
            is ApiResult.Failure -> result.refused()
        }

    private suspend fun screenWrite(result: ApiResult<String>): LiveWrite<LiveScreen> = when (result) {
        is ApiResult.Ok -> {
            // The cache is cleared before decoding. The server has already applied the write, so a
            // body that fails to decode still drops the stale screen and only the returned outcome
            // turns into `Refused`.
            invalidate()
            runCatching { decodeScreen(result.value) }
                .getOrNull()
                ?.let { LiveWrite.Ok(it) }
                ?: LiveWrite.Refused(DataMessages.of(SyncFailure.PAYLOAD))
        }
        is ApiResult.Failure -> result.refused()
    }

    /** Maps a failed envelope to the typed outcome by HTTP status. */
    private fun <T> ApiResult.Failure.refused(): LiveWrite<T> = when (httpStatus) {
        HTTP_NOT_FOUND -> LiveWrite.Unavailable
        // A 409 whose details do not parse as the busy payload falls back to `Refused` with the
        // same message.
        HTTP_CONFLICT -> liveConflictOf(details, DataMessages.of(failure, serverMessage))
            ?.let { LiveWrite.Busy(it) }
            ?: LiveWrite.Refused(DataMessages.of(failure, serverMessage))
        else -> LiveWrite.Refused(DataMessages.of(failure, serverMessage))
    }

    private fun decodeScreen(body: String): LiveScreen =
        lifeTrackJson.decodeFromString(LiveScreenDto.serializer(), body).toScreen()

    private fun <T> decoded(body: String, deserializer: DeserializationStrategy<T>): T? =
        runCatching { lifeTrackJson.decodeFromString(deserializer, body) }.getOrNull()

    private fun encode(body: JsonObject): String =
        lifeTrackJson.encodeToString(JsonObject.serializer(), body)

    /** Clears the fetcher's cache after a successful write. */
    private suspend fun invalidate() {
        // `clear()` takes no key, so it drops the today and catalogue entries as well as the live
        // screen.
        fetcher.clear()
    }

    private companion object {
        private const val CACHE_KEY = "training.live"
        /**
         * This is an empty JSON object rather than an empty string, so commands without arguments
         * still send a valid JSON body.
         */
        private const val EMPTY_BODY = "{}"
        private const val HTTP_CONFLICT = 409
        private const val HTTP_NOT_FOUND = 404
    }
}
