package fr.sytavio.lifetrack.data.catchup

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.serialization.builtins.ListSerializer
import kotlin.math.abs

/**
 * Cooking catch-up. Four endpoints under the [CATCHUP] prefix:
 *
 * - `GET  cooking-catchup?include_settled=` — the candidate list, sorted here by `|Δkcal|`
 *   descending.
 * - `POST cooking-catchup/{id}` — apply (or preview with `dry_run`). A committed apply clears
 *   the [fetcher] cache.
 * - `GET  cooking-catchup/runs` — run history.
 * - `DELETE cooking-catchup/runs/{runId}` — undo a run; clears the [fetcher] cache.
 *
 * Candidate and run payloads are cached under the `catchup.*` keys.
 */
class DefaultCookingCatchupRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : CookingCatchupRepository {

    override suspend fun candidates(includeSettled: Boolean): DataResult<List<CatchupCandidate>> {
        // The key embeds includeSettled, so the true and false lists are cached separately and
        // clear() drops both.
        val result = fetcher.fetch(
            "catchup.candidates.$includeSettled",
            { lifeTrackJson.decodeFromString(ListSerializer(CatchupCandidateDto.serializer()), it) },
        ) {
            api.get(CATCHUP, query = mapOf("include_settled" to includeSettled.toString()), auth = AuthMode.JWT_ONLY)
        }
        // Sorting is applied on every call, cached or fresh. Because of abs, a candidate at -300
        // kcal ranks above one at +200.
        return when (result) {
            is DataResult.Success -> DataResult.Success(
                value = result.value.map(CatchupCandidateDto::toCandidate)
                    .sortedByDescending { abs(it.deltaKcal) },
                staleness = result.staleness,
            )
            is DataResult.Failure -> result
        }
    }

    override suspend fun apply(foodItemId: Long, request: CatchupRequest): CatchupOutcome {
        // Posted directly, not through the fetcher.
        val body = lifeTrackJson.encodeToString(
            CatchupRequestDto.serializer(),
            CatchupRequestDto(
                weighedCooked = request.weighedCooked,
                dryRun = request.dryRun,
                from = request.from?.toString(),
                to = request.to?.toString(),
            ),
        )
        // A failed post returns here, before the cache is touched.
        val response = when (val r = api.post("$CATCHUP/$foodItemId", body)) {
            is ApiResult.Failure -> return CatchupOutcome.Refused(DataMessages.of(r.failure, r.serverMessage))
            is ApiResult.Ok -> r
        }
        // This runs after a successful post but before the body is decoded, so the cache is
        // cleared even if decoding then fails. A dry run leaves the cache in place.
        if (!request.dryRun) {
            // A committed apply invalidates every cached entry.
            fetcher.clear()
        }
        // If the server accepted the post but its body cannot be decoded, this is still reported
        // as Refused with a PAYLOAD message, even on a committed apply.
        return runCatching {
            lifeTrackJson.decodeFromString(CatchupResultDto.serializer(), response.value)
        }.map { CatchupOutcome.Applied(it.toResult(foodItemId)) }
            .getOrElse { CatchupOutcome.Refused(DataMessages.of(SyncFailure.PAYLOAD)) }
    }

    override suspend fun runs(): DataResult<List<CatchupRun>> {
        val result = fetcher.fetch(
            "catchup.runs",
            { lifeTrackJson.decodeFromString(ListSerializer(CatchupRunDto.serializer()), it) },
        ) { api.get("$CATCHUP/runs", auth = AuthMode.JWT_ONLY) }
        return when (result) {
            is DataResult.Success -> DataResult.Success(
                value = result.value.map(CatchupRunDto::toRun),
                staleness = result.staleness,
            )
            is DataResult.Failure -> result
        }
    }

    /**
     * The undo is done once the server accepts it: a body that cannot be decoded still succeeds,
     * with zero counts.
     */
    override suspend fun undo(runId: Long): DataResult<CatchupUndo> =
        when (val response = api.delete("$CATCHUP/runs/$runId")) {
            is ApiResult.Failure -> response.toDataFailure()
            is ApiResult.Ok -> {
                fetcher.clear()
                DataResult.Success(
                    runCatching { lifeTrackJson.decodeFromString(CatchupUndoDto.serializer(), response.value).toUndo(runId) }
                        .getOrElse { CatchupUndo(runId, 0, 0, emptyList(), null) },
                )
            }
        }

    private companion object {
        const val CATCHUP = "/api/health/nutrition/cooking-catchup"
    }
}
