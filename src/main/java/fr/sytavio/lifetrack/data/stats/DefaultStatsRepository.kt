package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import kotlinx.serialization.decodeFromString

class DefaultStatsRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : StatsRepository {

    /**
     * The response is mapped to the domain type only on success, keeping the staleness the fetcher
     * reported. A failure is returned as it is.
     */
    override suspend fun weight(range: StatsRange): DataResult<WeightStats> =
        when (val result = stats("/api/health/weights/stats", "stats.weight", range)) {
            is DataResult.Success -> DataResult.Success(result.value.toWeightStats(range), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun nutrition(range: StatsRange): DataResult<NutritionStats> =
        when (val result = stats("/api/health/nutrition/stats", "stats.nutrition", range)) {
            is DataResult.Success -> DataResult.Success(result.value.toNutritionStats(range), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun activity(range: StatsRange): DataResult<ActivityStats> =
        when (val result = stats("/api/health/activity/stats", "stats.activity", range)) {
            is DataResult.Success -> DataResult.Success(result.value.toActivityStats(range), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun sleep(range: StatsRange): DataResult<SleepStats> =
        when (val result = stats("/api/health/sleep/stats", "stats.sleep", range)) {
            is DataResult.Success -> DataResult.Success(result.value.toSleepStats(range), result.staleness)
            is DataResult.Failure -> result
        }

    override suspend fun heartRate(range: StatsRange): DataResult<HeartRateStats> =
        when (val result = stats("/api/health/heart-rate/stats", "stats.heartRate", range)) {
            is DataResult.Success -> DataResult.Success(result.value.toHeartRateStats(range), result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * The key holds no range, so there is only one cached dashboard entry.
     */
    override suspend fun dashboard(): DataResult<DashboardKpis> =
        when (
            val result = fetcher.fetch(
                key = "stats.dashboard",
                deserializer = { lifeTrackJson.decodeFromString<DashboardResponseDto>(it) },
                fetch = { api.get("/api/health/dashboard", auth = AuthMode.JWT_ONLY) },
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.toKpis(), result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * Shared fetch for the per-metric stats endpoints. The cache key ends with both range bounds,
     * e.g. "stats.weight.<from>.<to>", so each range gets its own entry and two ranges never
     * overwrite each other. The same bounds go out as the from and to query parameters.
     */
    private suspend fun stats(
        path: String,
        keyPrefix: String,
        range: StatsRange,
    ): DataResult<StatsResponseDto> = fetcher.fetch(
        key = "$keyPrefix.${range.from}.${range.to}",
        deserializer = { lifeTrackJson.decodeFromString<StatsResponseDto>(it) },
        fetch = {
            api.get(
                path,
                queryParams = mapOf(
                    "from" to range.from.toString(),
                    "to" to range.to.toString(),
                ),
                auth = AuthMode.JWT_ONLY,
            )
        },
    )
}
