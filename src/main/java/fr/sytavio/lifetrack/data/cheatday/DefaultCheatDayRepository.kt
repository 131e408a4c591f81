/*
 * Implements the cheat-day repository over the HTTP client, with JWT-only auth. Marking sends a
 * PUT whose JSON body holds the ISO date, and unmarking sends a DELETE to a date-specific path. On
 * an Ok result, each call clears the CachedFetcher before reporting success. On failure the cache
 * is left alone and the failure is mapped to a DataResult.
 */
package fr.sytavio.lifetrack.data.cheatday

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.HealthApi
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import java.time.LocalDate

internal class DefaultCheatDayRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : CheatDayRepository {

    override suspend fun mark(date: LocalDate): DataResult<Unit> {
        val body = lifeTrackJson.encodeToString(CheatDayUpsertDto.serializer(), CheatDayUpsertDto(date.toString()))
        // Success is built only after the cache clear; let { Unit } discards whatever clear()
        // returns, so the result type stays Unit.
        return when (val r = api.put("/api/health/cheat-days", body, AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> DataResult.Success(fetcher.clear().let { Unit })
            is ApiResult.Failure -> r.toDataFailure()
        }
    }

    /**
     * The outcome mapping matches mark, but the date travels in the path built by
     * HealthApi.cheatDay, so no body is sent.
     */
    override suspend fun unmark(date: LocalDate): DataResult<Unit> =
        when (val r = api.delete(HealthApi.cheatDay(date), auth = AuthMode.JWT_ONLY)) {
            is ApiResult.Ok -> DataResult.Success(fetcher.clear().let { Unit })
            is ApiResult.Failure -> r.toDataFailure()
        }
}
