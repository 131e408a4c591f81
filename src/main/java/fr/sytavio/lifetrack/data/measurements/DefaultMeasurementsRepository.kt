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
                retrieve = {
                    api.get(
                        "/api/health/measurements",
                        query = mapOf("from" to from.toString(), "to" to to.toString(), "tz" to zone.id, "sort" to "-measured_at", "page_size" to "200"),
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
                retrieve = {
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
            api.post("/api/health/measurements", body = encode(draft.createBody()), auth = AuthMode.JWT_ONLY)
        }
    }

    override suspend fun amend(id: Long, draft: MeasurementDraft): MeasurementWriteResult<BodyMeasurement> =
        write { api.patch(MeasurementsApi.measurement(id), body = encode(draft.amendBody()), auth = AuthMode.JWT_ONLY) }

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

    private fun encode(body: kotlinx.serialization.json.JsonObject): String =
        lifeTrackJson.encodeToString(kotlinx.serialization.json.JsonObject.serializer(), body)

    private companion object {
        const val NOTHING_MEASURED = "Indique au moins une mesure."
        const val UNREADABLE_ANSWER = "Le serveur a répondu dans un format inattendu."
    }
}
