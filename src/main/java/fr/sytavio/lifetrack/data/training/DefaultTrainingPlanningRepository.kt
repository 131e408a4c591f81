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
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.serialization.json.JsonObject

/**
 * Network-backed [TrainingPlanningRepository].
 *
 * Reads are JWT-authenticated and run through [CachedFetcher] under their cache keys; writes go
 * straight to the API and clear the cache on success so the next read shows the server's state.
 *
 * Availability and reminder settings are sent with PUT; acknowledgements are POSTed.
 */
class DefaultTrainingPlanningRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
    private val zone: ZoneId = ZoneId.systemDefault(),
) : TrainingPlanningRepository {

    override suspend fun planning(): DataResult<PlanningScreen> =
        fetcher.fetch(PLANNING_KEY, { decodePlanning(it) }) {
            // The zone id is sent so the server builds the planning for this device's zone rather
            // than its own.
            api.get("/api/training/planning", query = mapOf("tz" to zone.id), auth = AuthMode.JWT_ONLY)
        }

    override suspend fun reminders(from: LocalDate, to: LocalDate): DataResult<ReminderSchedule> =
        fetcher.fetch("$REMINDERS_KEY.$from.$to", { decodeSchedule(it) }) {
            // LocalDate.toString gives ISO yyyy-MM-dd, the form sent for both bounds.
            api.get(
                "/api/training/reminders",
                query = mapOf("from" to from.toString(), "to" to to.toString(), "tz" to zone.id),
                auth = AuthMode.JWT_ONLY,
            )
        }

    override suspend fun setAvailability(weekdays: List<Int>): PlanningWrite<PlanningScreen> =
        screenWrite(
            api.put(
                "/api/training/planning/availability",
                encode(availabilityBody(weekdays)),
            ),
        )

    override suspend fun setReminders(
        enabled: Boolean,
        time: LocalTime?,
        leadDays: Int,
    ): PlanningWrite<PlanningScreen> =
        screenWrite(
            api.put(
                "/api/training/planning/reminders",
                encode(reminderSettingsBody(enabled, time, leadDays)),
            ),
        )

    override suspend fun acknowledge(occurrence: ReminderOccurrence): PlanningWrite<Unit> =
        when (val r = api.post("/api/training/reminders/ack", encode(reminderAckBody(occurrence)))) {
            is ApiResult.Ok -> {
                // An acknowledgement changes reminder state on the server, so cached reads are
                // dropped just as after a settings write.
                invalidate()
                PlanningWrite.Ok(Unit)
            }
            is ApiResult.Failure -> r.refused()
        }

    /**
     * On success the caches are cleared first, then the returned screen is decoded; a body that
     * cannot be decoded is refused as a payload failure.
     */
    private suspend fun screenWrite(
        result: ApiResult<String>,
    ): PlanningWrite<PlanningScreen> = when (result) {
        is ApiResult.Ok -> {
            // Caches are cleared before decoding, so a successful write drops stale reads even
            // when its response body is then refused as a payload failure.
            invalidate()
            // Any exception thrown while decoding becomes null here, so a malformed body never
            // escapes as an exception.
            val screen = runCatching { decodePlanning(result.value) }.getOrNull()
            if (screen != null) {
                PlanningWrite.Ok(screen)
            } else {
                PlanningWrite.Refused(DataMessages.of(SyncFailure.PAYLOAD))
            }
        }
        is ApiResult.Failure -> result.refused()
    }

    /**
     * A 404 is reported as [PlanningWrite.Unavailable] rather than a failure. Everything else keeps
     * the standard refusal mapping.
     */
    private fun <T> ApiResult.Failure.refused(): PlanningWrite<T> =
        if (httpStatus == HTTP_NOT_FOUND) {
            // Any failure with HTTP 404 maps here, whatever its failure kind, so callers can tell
            // an unavailable endpoint apart from a refusal.
            PlanningWrite.Unavailable
        } else {
            // The server's own message is passed along with the failure kind so the refusal can
            // show it.
            PlanningWrite.Refused(DataMessages.of(failure, serverMessage))
        }

    private fun decodePlanning(body: String): PlanningScreen =
        lifeTrackJson.decodeFromString(PlanningScreenDto.serializer(), body).toScreen()

    private fun decodeSchedule(body: String): ReminderSchedule =
        lifeTrackJson.decodeFromString(ReminderScheduleDto.serializer(), body).toSchedule()

    private fun encode(body: JsonObject): String =
        lifeTrackJson.encodeToString(JsonObject.serializer(), body)

    private suspend fun invalidate() {
        fetcher.clear()
    }

    private companion object {
        const val PLANNING_KEY = "training.planning"
        const val REMINDERS_KEY = "training.reminders"
        const val HTTP_NOT_FOUND = 404
    }
}
