/*
 * Reads, replaces and deletes the physiological state through one server path, and every call uses
 * JWT-only authentication. Response bodies go through decoded, which turns decoding errors into a
 * PAYLOAD failure, while HTTP failures are converted by toDataFailure. After a successful PUT or
 * DELETE, the shared CachedFetcher is cleared before the result is returned; reads never clear it.
 */
package fr.sytavio.lifetrack.data.physiological

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * État physiologique. Réseau : `LifeTrackApiClient` en [AuthMode.JWT_ONLY].
 * Erreurs normalisées via [toDataFailure]. Mutations suivies de [CachedFetcher.clear].
 */
class DefaultPhysiologicalRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : PhysiologicalRepository {

    override suspend fun state(): DataResult<PhysiologicalState> =
        when (val result = api.get(path = PHYSIOLOGICAL_STATE_URL, auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> decoded(result.value)
            // 404 = aucun état saisi → état vide, pas une erreur.
            is ApiResult.Failure ->
                if (result.httpStatus == 404) {
                    DataResult.Success(PhysiologicalState())
                } else {
                    result.toDataFailure()
                }
        }

    override suspend fun save(draft: PhysiologicalDraft): DataResult<PhysiologicalState> {
        val body = lifeTrackJson.encodeToString(
            PhysiologicalUpsertDto.serializer(),
            PhysiologicalUpsertDto.of(draft),
        )

        return when (
            val result = api.put(
                path = PHYSIOLOGICAL_STATE_URL,
                body = body,
                auth = AuthMode.JWT_ONLY,
            )
        ) {
            is ApiResult.Failure -> result.toDataFailure()
            is ApiResult.Ok -> {
                // Clearing happens before decoding, so once the server accepts the write the cache
                // is cleared even if the reply then fails to decode and a PAYLOAD failure is
                // returned.
                fetcher.clear()
                decoded(result.value)
            }
        }
    }

    /**
     * Unlike state(), a 404 here gets no special handling and comes back as a failure; the
     * response body is ignored.
     */
    override suspend fun end(): DataResult<Unit> =
        when (val result = api.delete(path = PHYSIOLOGICAL_STATE_URL, auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Failure -> result.toDataFailure()
            is ApiResult.Ok -> {
                fetcher.clear()
                DataResult.Success(Unit)
            }
        }

    /**
     * Any exception from decode, such as malformed JSON or a missing field, is swallowed by
     * runCatching and replaced by a fixed PAYLOAD failure; decode never yields null, so the elvis
     * branch runs only after an exception.
     */
    private fun decoded(body: String): DataResult<PhysiologicalState> =
        runCatching { decode(body) }
            .getOrNull()
            ?.let { DataResult.Success(it) }
            ?: DataResult.Failure(
                SyncFailure.PAYLOAD,
                "Le serveur a répondu dans un format inattendu.",
            )

    private fun decode(body: String): PhysiologicalState =
        lifeTrackJson.decodeFromString(PhysiologicalStateDto.serializer(), body).toState()

    private companion object {
        const val PHYSIOLOGICAL_STATE_URL = "/api/health/physiological-state"
    }
}
