/*
 * Writes a new goal or a weight with JWT-only auth, and reads the active goal through the shared
 * CachedFetcher under the key "goal.active". A successful write clears the whole fetcher cache,
 * not only that key, before its answer is looked at. A failed write returns the server's failure
 * and leaves the cache as it was. The read keeps the staleness of a cached body and yields null
 * instead of a goal when the mapped ActiveGoal reports hasGoal false.
 */
package fr.sytavio.lifetrack.data.goal

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.HealthApi
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import java.time.Instant

/**
 * [GoalRepository] over the goal routes of [HealthApi]. The active goal is read through the
 * [CachedFetcher]; a saved goal or a logged weight clears that cache, since both change it.
 */
class DefaultGoalRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : GoalRepository {

    /** A new goal replaces the active one. */
    override suspend fun save(draft: GoalDraft): DataResult<Goal> {
        val body = lifeTrackJson.encodeToString(GoalCreateDto.serializer(), GoalCreateDto.of(draft))
        // A failed post returns the failure untouched, and the cache keeps serving the old goal.
        return when (val result = api.post(HealthApi.GOALS_REPLACE_ACTIVE, body, AuthMode.JWT_ONLY)) {
            is ApiResult.Failure -> result.toDataFailure()
            is ApiResult.Ok -> {
                // Cleared before decoding: the server took the goal, so even an unreadable answer
                // leaves no old goal in the cache.
                fetcher.clear()
                // An answer that does not decode becomes a PAYLOAD failure with its standard
                // message, even though the goal was saved.
                runCatching { lifeTrackJson.decodeFromString(GoalDto.serializer(), result.value).toGoal() }
                    .getOrNull()
                    ?.let { DataResult.Success(it) }
                    ?: DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
            }
        }
    }

    /** Weighed now. */
    override suspend fun logWeight(weightKg: Double): DataResult<Unit> {
        // The measurement time is the moment of the call, in WireFormats' timestamp form.
        val body = lifeTrackJson.encodeToString(
            WeightEntryCreateDto.serializer(),
            WeightEntryCreateDto(measuredAt = WireFormats.timestamp(Instant.now()), weightKg = weightKg),
        )
        return when (val result = api.post(HealthApi.WEIGHTS, body, AuthMode.JWT_ONLY)) {
            is ApiResult.Failure -> result.toDataFailure()
            is ApiResult.Ok -> {
                fetcher.clear()
                DataResult.Success(Unit)
            }
        }
    }

    /** Null when the answer holds no goal. */
    override suspend fun activeGoal(): DataResult<ActiveGoal?> =
        when (
            val result = fetcher.fetch(
                key = "goal.active",
                decode = { lifeTrackJson.decodeFromString(ActiveGoalDto.serializer(), it) },
                fetch = { api.get(HealthApi.GOALS_ACTIVE, auth = AuthMode.JWT_ONLY) },
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.toActiveGoal().takeIf { it.hasGoal }, result.staleness)
            is DataResult.Failure -> result
        }
}
