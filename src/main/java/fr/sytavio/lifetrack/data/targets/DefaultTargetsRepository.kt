/*
 * Serves the user's nutrition targets and a server-computed suggestion from the API under JWT-only
 * auth. Each read goes through the CachedFetcher under its own key, with a decoder that turns the
 * JSON body into a domain object. The cached variants read only the fetcher's stored entry and
 * yield null when there is none. Saving sends the overrides as a JSON object by PUT and clears the
 * whole fetcher only on success, so both keys are fetched again afterwards.
 */
package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import kotlinx.serialization.json.JsonObject

/**
 * Default [TargetsRepository]. Reads [TargetsReadDto] / [TargetsComputeDto] from
 * the API under the JWT scheme, through the [CachedFetcher].
 *
 * The cache is cleared when the user saves new targets.
 */
class DefaultTargetsRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : TargetsRepository {

    // ── Targets ─────────────────────────────────────────────────────────────

    override suspend fun targets(): DataResult<NutritionTargets> =
        fetcher.fetch(TARGETS_KEY, ::decodeTargets) {
            api.get("/api/health/targets", auth = AuthMode.JWT_ONLY)
        }

    override suspend fun cachedTargets(): NutritionTargets? =
        fetcher.cached(TARGETS_KEY, ::decodeTargets)?.value

    override suspend fun save(overrides: Map<NutritionTarget, Double?>): DataResult<NutritionTargets> {
        val result = api.put(
            path = "/api/health/targets",
            body = lifeTrackJson.encodeToString(JsonObject.serializer(), TargetsUpdateBody.of(overrides)),
            auth = AuthMode.JWT_ONLY,
        )
        // A failed PUT returns early as a DataResult failure, before the cache is cleared, so
        // cached reads keep their old values.
        val ok = when (result) {
            is ApiResult.Ok -> result
            is ApiResult.Failure -> return result.toDataFailure()
        }
        // Drop the cached reads after a successful save.
        fetcher.clear()
        // A response body that can't be decoded still counts as a successful save, returning
        // EMPTY, whose get gives an empty TargetValue for every target.
        return DataResult.Success(runCatching { decodeTargets(ok.value) }.getOrNull() ?: EMPTY)
    }

    // ── Computed suggestion ─────────────────────────────────────────────────

    override suspend fun suggestion(): DataResult<TargetsSuggestion> =
        fetcher.fetch(COMPUTE_KEY, ::decodeSuggestion) {
            api.get("/api/health/targets/compute", auth = AuthMode.JWT_ONLY)
        }

    override suspend fun cachedSuggestion(): TargetsSuggestion? =
        fetcher.cached(COMPUTE_KEY, ::decodeSuggestion)?.value

    private fun decodeTargets(raw: String): NutritionTargets =
        lifeTrackJson.decodeFromString(TargetsReadDto.serializer(), raw).toTargets()

    private fun decodeSuggestion(raw: String): TargetsSuggestion =
        lifeTrackJson.decodeFromString(TargetsComputeDto.serializer(), raw).toSuggestion()

    private companion object {
        /** Cache keys. */
        const val TARGETS_KEY = "health.targets"
        // The keys differ so that each decoder only receives its own endpoint's body.
        const val COMPUTE_KEY = "health.targets.compute"

        /** Returned when the save response body can't be decoded. */
        val EMPTY = NutritionTargets()
    }
}
