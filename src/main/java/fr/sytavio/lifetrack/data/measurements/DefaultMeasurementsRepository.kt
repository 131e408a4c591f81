package fr.sytavio.lifetrack.data.measurements

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.StatsResponseDto
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Backend-Anbindung des Messungs-Tagebuchs. Lesen läuft über den [CachedFetcher];
 * nach jedem erfolgreichen Schreiben wird der Cache geleert.
 */
internal class DefaultMeasurementsRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
    private val zone: ZoneId = ZoneId.systemDefault(),
) : MeasurementsRepository {

    /**
     * The cache key holds both dates, so each from/to pair is cached on its own. Entries that
     * toMeasurement cannot convert are dropped rather than failing the whole list.
     */
    override suspend fun history(from: LocalDate, to: LocalDate): DataResult<List<BodyMeasurement>> =
        when (
            val result = fetcher.fetch(
                key = "measurements.$from.$to",
                decode = { lifeTrackJson.decodeFromString(MeasurementPageDto.serializer(), it).items.mapNotNull { m -> m.toMeasurement() } },
                fetch = {
                    api.get(
                        "/api/health/measurements",
                        query = mapOf("from" to from.toString(), "to" to to.toString(), "tz" to zone.id, "sort" to "-measured_at", "page_size" to MeasurementsApi.HISTORY_PAGE_SIZE),
                        auth = AuthMode.JWT_ONLY,
                    )
                },
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.sortedByDescending { it.measuredAt }, result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun trends(range: StatsRange): DataResult<MeasurementTrends> =
        when (
            val result = fetcher.fetch(
                key = "measurements.stats.${range.from}.${range.to}",
                decode = { lifeTrackJson.decodeFromString(StatsResponseDto.serializer(), it) },
                fetch = {
                    api.get(
                        "/api/health/measurements/stats",
                        query = mapOf("from" to range.from.toString(), "to" to range.to.toString(), "tz" to zone.id),
                        auth = AuthMode.JWT_ONLY,
                    )
                },
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.toTrends(range), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun record(draft: MeasurementDraft): MeasurementWriteResult<BodyMeasurement> {
        // An empty draft is refused here, before any request is sent, so it never reaches the
        // server or clears the cache.
        if (!draft.isRecordable) return MeasurementWriteResult.Refused(NOTHING_MEASURED)
        return write {
            api.post("/api/health/measurements", body = encode(createBody(draft)), auth = AuthMode.JWT_ONLY)
        }
    }

    override suspend fun amend(id: Long, draft: MeasurementDraft): MeasurementWriteResult<BodyMeasurement> =
        write { api.patch(MeasurementsApi.measurement(id), body = encode(amendBody(draft)), auth = AuthMode.JWT_ONLY) }

    override suspend fun forget(id: Long): MeasurementWriteResult<Unit> =
        when (val result = api.delete(MeasurementsApi.measurement(id), emptyMap(), auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> {
                // Clearing only on Ok keeps cached reads after a failed delete.
                fetcher.clear()
                MeasurementWriteResult.Ok(Unit)
            }
            is ApiResult.Failure -> result.refused()
        }

    /** Führt einen Create/Amend aus, leert bei Erfolg den Cache und liest den gespeicherten Eintrag aus der Antwort. */
    private suspend fun write(call: suspend () -> ApiResult<String>): MeasurementWriteResult<BodyMeasurement> =
        when (val result = call()) {
            is ApiResult.Ok -> {
                // The cache is cleared before the answer is decoded, because the server has
                // already accepted the write. A later read then shows the change even when this
                // call returns UNREADABLE_ANSWER.
                fetcher.clear()
                // A decode error or an entry that toMeasurement cannot convert both end as null,
                // so neither throws out of write.
                val saved = runCatching { lifeTrackJson.decodeFromString(MeasurementDto.serializer(), result.value) }
                    .getOrNull()?.toMeasurement()
                if (saved != null) {
                    MeasurementWriteResult.Ok(saved)
                } else {
                    MeasurementWriteResult.Refused(UNREADABLE_ANSWER)
                }
            }
            is ApiResult.Failure -> result.refused()
        }

    /**
     * Any failed write turns into Refused with a message built from the failure kind and the
     * server text.
     */
    private fun <T> ApiResult.Failure.refused(): MeasurementWriteResult<T> =
        MeasurementWriteResult.Refused(DataMessages.of(failure, serverMessage))

    private fun encode(body: JsonObject): String =
        lifeTrackJson.encodeToString(JsonObject.serializer(), body)

    private companion object {
        const val NOTHING_MEASURED = "Indique au moins une mesure."
        const val UNREADABLE_ANSWER = "Le serveur a répondu dans un format inattendu."
    }
}

/**
 * The wire body of a create. Only the sites the user filled are emitted — a
 * blank field is *omitted*, never written as null. A blank note is omitted too.
 */
fun createBody(draft: MeasurementDraft): JsonObject = buildJsonObject {
    put("measured_at", draft.measuredAt.toString())
    for ((site, value) in draft.values) if (value != null) put(site.wire, value)
    // Trimming first means a whitespace-only note such as "  " is omitted like an empty one.
    draft.note?.trim()?.takeIf { it.isNotEmpty() }?.let { put("note", it) }
}

/**
 * The wire body of an amend: every site in the draft is written, and a site
 * without a value is an **explicit `null`**. An emptied note is written as null
 * too; an absent note or time is simply omitted.
 */
fun amendBody(draft: MeasurementDraft): JsonObject = buildJsonObject {
    draft.measuredAt?.let { put("measured_at", it.toString()) }
    for ((site, value) in draft.values) {
        // Unlike createBody, a blank site is kept as an explicit null, so a cleared site is
        // written rather than left out.
        if (value == null) put(site.wire, JsonNull) else put(site.wire, value)
    }
    // Trimming first means a whitespace-only note counts as emptied and is sent as null, not as
    // blank text.
    draft.note?.trim()?.let {
        if (it.isEmpty()) put("note", JsonNull) else put("note", it)
    }
}

/**
 * Fold [StatsResponseDto] into the measurement trends: every body-measurement
 * series that exists, plus the derived US-Navy body-fat series. An absent or
 * empty series is left out (or null for the Navy series).
 */
private fun StatsResponseDto.toTrends(range: StatsRange): MeasurementTrends {
    // Walking the enum keeps sites in declaration order and ignores series keys that match no
    // site. Dropping empty series keeps MeasurementTrends.isEmpty true only when nothing can be
    // drawn.
    val sites = MeasurementSite.entries
        .mapNotNull { site -> optionalTimeSeries(site.wire)?.takeIf { !it.isEmpty }?.let { site to it } }
        .toMap()
    return MeasurementTrends(
        range = range,
        sites = sites,
        navy = optionalTimeSeries(MeasurementsApi.NAVY_SERIES)?.takeIf { !it.isEmpty },
        count = int(MeasurementsApi.META_COUNT),
    )
}
