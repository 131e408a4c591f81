/*
 * Builds the JSON bodies for weigh-in writes and implements WeightRepository on top of
 * LifeTrackApiClient, with every request using JWT-only auth. Reads go through CachedFetcher,
 * which takes a cache key, a fetch lambda returning the raw response and a decode lambda that
 * turns that text into domain objects. Writes go through write, or call the API directly for
 * delete. Each write the server accepts clears the whole fetcher cache, so later reads fetch fresh
 * data. API failures become WeightWriteResult.Refused, with a message from DataMessages.
 */
package fr.sytavio.lifetrack.data.weight

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Build the weigh-in body for creation. Optional metrics omitted when null; note omitted when blank. */
fun createBody(draft: WeighInDraft): JsonObject = buildJsonObject {
    put("measured_at", draft.measuredAt.toString())
    draft.weightKg?.let { put("weight_kg", it) }
    draft.bodyFatPct?.let { put("body_fat_pct", it) }
    draft.muscleMassKg?.let { put("muscle_mass_kg", it) }
    draft.waterPct?.let { put("water_pct", it) }
    // The note is trimmed, and a blank note is left out entirely: "  " sends no note key, while "
    // gym " sends "gym".
    draft.note?.trim()?.takeIf { it.isNotEmpty() }?.let { put("note", it) }
}

/** Build the weigh-in body for an amendment: only non-null fields; a blank note is sent as null. */
fun amendBody(draft: WeighInDraft): JsonObject = buildJsonObject {
    draft.measuredAt?.let { put("measured_at", it.toString()) }
    draft.weightKg?.let { put("weight_kg", it) }
    draft.bodyFatPct?.let { put("body_fat_pct", it) }
    draft.muscleMassKg?.let { put("muscle_mass_kg", it) }
    draft.waterPct?.let { put("water_pct", it) }
    // A null note adds no key, but a non-null blank note reaches putNoteOrNull and is sent as an
    // explicit JSON null, unlike createBody, which drops it.
    draft.note?.let { putNoteOrNull(it) }
}

/**
 * For example, " a " gives "note": "a", and "   " gives "note": null.
 */
private fun JsonObjectBuilder.putNoteOrNull(note: String) {
    val trimmed = note.trim()
    if (trimmed.isEmpty()) {
        put("note", JsonNull)
        return
    }
    put("note", trimmed)
}

/**
 * [WeightRepository] de production. Lit via [CachedFetcher] et **efface ce cache** à chaque
 * écriture réussie.
 *
 * @param zone fuseau envoyé au serveur (paramètre `tz`) et utilisé dans la clé de cache du jour.
 */
class DefaultWeightRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
    private val zone: ZoneId = ZoneId.systemDefault(),
) : WeightRepository {

    /**
     * The cache key holds both dates. The server returns at most 200 items, newest first. Items
     * whose toWeighIn returns null are dropped. On success the list is sorted again by measuredAt,
     * newest first, and the staleness is kept. A Failure is passed through unchanged.
     */
    override suspend fun weighIns(from: LocalDate, to: LocalDate): DataResult<List<WeighIn>> =
        when (
            val pesees = fetcher.fetch(
                key = "weights.$from.$to",
                decode = {
                    lifeTrackJson.decodeFromString(WeighInPageDto.serializer(), it).items
                        .mapNotNull { dto -> dto.toWeighIn() }
                },
                fetch = {
                    api.get(
                        "/api/health/weights",
                        mapOf(
                            "from" to from.toString(),
                            "to" to to.toString(),
                            "tz" to zone.id,
                            "sort" to "-measured_at",
                            "page_size" to "200",
                        ),
                        auth = AuthMode.JWT_ONLY,
                    )
                },
            )
        ) {
            is DataResult.Success -> DataResult.Success(
                pesees.value.sortedByDescending { it.measuredAt },
                pesees.staleness,
            )
            is DataResult.Failure -> pesees
        }

    /**
     * Schedules whose kind is unknown are dropped by toSchedule. If two share a kind, associateBy
     * keeps the last one. The result always holds one schedule per ScheduleKind, in enum order.
     */
    override suspend fun schedules(): DataResult<List<TrackingSchedule>> =
        fetcher.fetch(
            key = "schedules",
            decode = {
                val recus = lifeTrackJson.decodeFromString(ListSerializer(ScheduleDto.serializer()), it)
                    .mapNotNull { dto -> dto.toSchedule() }
                    .associateBy { schedule -> schedule.kind }
                // Toutes les mesures, même celles jamais configurées : elles prennent alors les
                // valeurs par défaut, et aucun écran n'a à traiter « pas de schedule ».
                ScheduleKind.entries.map { kind ->
                    recus[kind] ?: TrackingSchedule(kind = kind)
                }
            },
            fetch = { api.get("/api/health/schedules", emptyMap(), auth = AuthMode.JWT_ONLY) },
        )

    /**
     * The zone id is part of the cache key, so a checklist cached for one zone is not reused after
     * the zone changes.
     */
    override suspend fun today(): DataResult<TodayChecklist> =
        // tz dans la requête, comme partout : le serveur n'a pas à deviner où l'on se trouve.
        fetcher.fetch(
            key = "today.${zone.id}",
            decode = {
                lifeTrackJson.decodeFromString(TodayDto.serializer(), it).toChecklist()
            },
            fetch = { api.get("/api/health/today", mapOf("tz" to zone.id), auth = AuthMode.JWT_ONLY) },
        )

    override suspend fun record(draft: WeighInDraft): WeightWriteResult<WeighIn> {
        // An unrecordable draft is refused locally. There is no network call and the cache is not
        // cleared.
        if (!draft.isRecordable) return WeightWriteResult.Refused(MISSING_MEASUREMENT)
        return write(
            call = { api.post("/api/health/weights", encode(createBody(draft)), auth = AuthMode.JWT_ONLY) },
            serializer = WeighInDto.serializer(),
            map = WeighInDto::toWeighIn,
        )
    }

    /**
     * There is no local check here. If every field of the draft is null, amendBody produces an
     * empty object and the PATCH is still sent.
     */
    override suspend fun amend(id: Long, draft: WeighInDraft): WeightWriteResult<WeighIn> =
        write(
            call = { api.patch(WeightApi.weight(id), encode(amendBody(draft)), auth = AuthMode.JWT_ONLY) },
            serializer = WeighInDto.serializer(),
            map = WeighInDto::toWeighIn,
        )

    /**
     * This does not go through write, because the response body is not decoded. The cache is
     * cleared only when the delete returns Ok.
     */
    override suspend fun forget(id: Long): WeightWriteResult<Unit> {
        when (val result = api.delete(WeightApi.weight(id), emptyMap(), auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> Unit
            is ApiResult.Failure -> return result.refused()
        }
        fetcher.clear()
        return WeightWriteResult.Ok(Unit)
    }

    /**
     * The response is decoded as ScheduleDto. If it comes back with an unknown kind, toSchedule
     * returns null and write refuses it as unreadable.
     */
    override suspend fun saveSchedule(schedule: TrackingSchedule): WeightWriteResult<TrackingSchedule> =
        write(
            call = {
                api.put(
                    WeightApi.schedule(schedule.kind),
                    lifeTrackJson.encodeToString(ScheduleUpdateDto.serializer(), ScheduleUpdateDto.of(schedule)),
                    auth = AuthMode.JWT_ONLY,
                )
            },
            serializer = ScheduleDto.serializer(),
            map = ScheduleDto::toSchedule,
        )

    /**
     * Exécute l'appel, efface le cache si le serveur accepte, puis décode la réponse : une réponse
     * qui ne se lit pas est refusée.
     */
    private suspend fun <D, T> write(
        call: suspend () -> ApiResult<String>,
        serializer: KSerializer<D>,
        map: (D) -> T?,
    ): WeightWriteResult<T> {
        // On failure the method returns before clearing the cache, so cached reads stay as they
        // were.
        val answer = when (val result = call()) {
            is ApiResult.Ok -> result
            is ApiResult.Failure -> return result.refused()
        }
        // Effacé avant de lire la réponse, même si elle ne se décode pas.
        fetcher.clear()
        // A parse exception caught by runCatching and a map returning null both give
        // Refused(UNREADABLE_ANSWER), even though the server accepted the write and the cache is
        // already cleared.
        val value = runCatching { lifeTrackJson.decodeFromString(serializer, answer.value) }
            .getOrNull()
            ?.let(map)
            ?: return WeightWriteResult.Refused(UNREADABLE_ANSWER)
        return WeightWriteResult.Ok(value)
    }

    /**
     * The refusal message is built by DataMessages from the failure kind and the server's own
     * message.
     */
    private fun <T> ApiResult.Failure.refused(): WeightWriteResult<T> =
        WeightWriteResult.Refused(DataMessages.of(failure, serverMessage))

    /**
     * Serializes the built body to the JSON text the API client's post, patch and put calls take.
     */
    private fun encode(body: JsonObject): String = lifeTrackJson.encodeToString(JsonObject.serializer(), body)

    private companion object {
        const val UNREADABLE_ANSWER = "Le serveur a répondu dans un format inattendu."

        const val MISSING_MEASUREMENT = "Indique le poids et la date de la pesée."
    }
}
