/*
 * Reads and writes training equipment through the LifeTrack HTTP API. Reads go through
 * CachedFetcher under a string key: it calls the supplied API lambda and decodes the body.
 * Equipment DTOs are mapped to domain items only after the fetch returns. Writes call the API
 * directly and call fetcher.clear() once the server has applied them, so the next read fetches
 * again. Failed writes become Unavailable on a 404 and Refused otherwise.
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
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonObject

/**
 * Default [TrainingEquipmentRepository]: LifeTrack API access over [LifeTrackApiClient],
 * cache-aside reads for the collection + vocabulary, and create/edit/delete writes
 * that invalidate the cache.
 */
class DefaultTrainingEquipmentRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : TrainingEquipmentRepository {

    override suspend fun equipment(): DataResult<List<TrainingEquipment>> =
        when (
            val result = fetcher.fetch("training.equipment", decode = { body ->
                lifeTrackJson.decodeFromString(PageDto.serializer(EquipmentDto.serializer()), body).items
            }) {
                // Asks for a single page of up to 200 items sorted by name, with archived items
                // included.
                api.get(
                    "/api/training/equipment",
                    query = mapOf("page_size" to "200", "sort" to "name", "include_archived" to "true"),
                    auth = AuthMode.JWT_ONLY,
                )
            }
        ) {
            // Entries that don't map to a domain item are dropped; the cache keeps the raw DTOs.
            is DataResult.Success -> DataResult.Success(
                result.value.mapNotNull(EquipmentDto::toEquipment),
                result.staleness,
            )
            is DataResult.Failure -> result
        }

    /**
     * Unlike equipment(), the conversion to the domain type runs inside the decode step given to
     * the fetcher.
     */
    override suspend fun vocabulary(): DataResult<TrainingVocabulary> =
        fetcher.fetch("training.vocabulary", decode = {
            lifeTrackJson.decodeFromString(VocabularyDto.serializer(), it).toVocabulary()
        }) {
            api.get("/api/training/vocabulary", query = emptyMap(), auth = AuthMode.JWT_ONLY)
        }

    /**
     * A null id creates with POST, and a non-null id edits with PATCH on that item's path. A
     * failed call returns early without touching the cache.
     */
    override suspend fun saveEquipment(equipmentId: Long?, draft: EquipmentDraft): TrainingWriteResult<TrainingEquipment> {
        val body = encode(equipmentBody(draft))
        val posted = when (
            val result = if (equipmentId != null) api.patch(TrainingApi.equipment(equipmentId), body)
            else api.post("/api/training/equipment", body)
        ) {
            is ApiResult.Ok -> result.value
            is ApiResult.Failure -> return result.notSynced()
        }
        // The cache is cleared before the response is parsed, so later reads see the change even
        // if the echoed body can't be decoded.
        invalidate()
        // If the body fails to parse or toEquipment rejects it, the result is Refused with the
        // payload failure, even though the server has already stored the write.
        return posted.decodeAs(EquipmentDto.serializer())?.toEquipment()
            ?.let { TrainingWriteResult.Ok(it) }
            ?: TrainingWriteResult.Refused(DataMessages.of(PAYLOAD))
    }

    override suspend fun deleteEquipment(equipmentId: Long): TrainingWriteResult<Unit> =
        when (val result = api.delete(TrainingApi.equipment(equipmentId))) {
            // A 404 means it is already gone — converge rather than error.
            is ApiResult.Failure -> if (result.httpStatus == HTTP_NOT_FOUND) {
                invalidate()
                TrainingWriteResult.Ok(Unit)
            } else {
                // The 404 case was handled above, so notSynced always returns Refused here.
                result.notSynced()
            }
            is ApiResult.Ok -> {
                invalidate()
                TrainingWriteResult.Ok(Unit)
            }
        }

    private suspend fun invalidate() {
        fetcher.clear()
    }

    /**
     * runCatching turns any decoding exception into null.
     */
    private fun <T> String.decodeAs(serializer: DeserializationStrategy<T>): T? =
        runCatching { lifeTrackJson.decodeFromString(serializer, this) }.getOrNull()

    private fun encode(body: JsonObject): String =
        lifeTrackJson.encodeToString(JsonObject.serializer(), body)

    /**
     * A 404 maps to Unavailable, for example when editing an id the server no longer has. Any
     * other failure passes its failure kind and server message into Refused.
     */
    private fun <T> ApiResult.Failure.notSynced(): TrainingWriteResult<T> =
        if (httpStatus == HTTP_NOT_FOUND) {
            TrainingWriteResult.Unavailable
        } else {
            TrainingWriteResult.Refused(DataMessages.of(failure, serverMessage))
        }

    private companion object {
        val PAYLOAD = SyncFailure.PAYLOAD
        const val HTTP_NOT_FOUND = 404
    }
}
