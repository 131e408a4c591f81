/*
 * Loads per-metric health statistics and a dashboard summary from the HTTP API through a cached
 * fetcher, then maps the loosely typed response objects into domain models. Each metric method
 * sends its endpoint and cache prefix to the private stats helper, which keys the cache by range
 * and sends the range as query parameters with JWT-only auth. On success the decoded DTO goes
 * through the matching converter below, and the cache staleness is copied onto the new result.
 * Failures are returned unchanged, so a failed fetch never reaches a converter.
 */
package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.journal.GoalSummary
import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.food.Meal
import java.time.LocalDate
import kotlinx.serialization.decodeFromString

/**
 * Holds no state of its own; all caching, retries and staleness tracking belong to the injected
 * fetcher, and all network calls go through the injected client.
 */
class DefaultStatsRepository(
    private val api: LifeTrackApiClient,
    private val fetcher: CachedFetcher,
) : StatsRepository {

    /**
     * The Success branch converts the response and keeps result.staleness, so a cached answer
     * stays marked as such after mapping. The other metric methods below follow the same pattern
     * with their own endpoint and prefix.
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
     * Unlike the metric methods, the key is fixed and no query is sent, so there is a single
     * cached dashboard entry whatever day it is requested on.
     */
    override suspend fun dashboard(): DataResult<DashboardKpis> =
        when (
            val result = fetcher.fetch(
                key = "stats.dashboard",
                decode = { lifeTrackJson.decodeFromString<DashboardResponseDto>(it) },
                fetch = { api.get("/api/health/dashboard", auth = AuthMode.JWT_ONLY) },
            )
        ) {
            is DataResult.Success -> DataResult.Success(result.value.toKpis(), result.staleness)
            is DataResult.Failure -> result
        }

    /**
     * The cache key appends the range bounds to the prefix, so each distinct range gets its own
     * entry. For example, weight over a range gives "stats.weight.<from>.<to>". The same toString
     * values go into the from and to query parameters, so a cached body always matches the range
     * it was requested for.
     */
    private suspend fun stats(
        path: String,
        keyPrefix: String,
        range: StatsRange,
    ): DataResult<StatsResponseDto> = fetcher.fetch(
        key = "$keyPrefix.${range.from}.${range.to}",
        decode = { lifeTrackJson.decodeFromString<StatsResponseDto>(it) },
        fetch = {
            api.get(
                path,
                query = mapOf(
                    "from" to range.from.toString(),
                    "to" to range.to.toString(),
                ),
                auth = AuthMode.JWT_ONLY,
            )
        },
    )
}

/**
 * Builds weight stats from the flat response. The plan and projection series are optional and may
 * be absent. The projection status and date are both read from the nested projection object, so
 * both are null when that object is missing. When weigh_in_count is missing, the value under count
 * is passed as the fallback to int.
 */
private fun StatsResponseDto.toWeightStats(range: StatsRange): WeightStats {
    val proj = nested("projection")
    return WeightStats(
        range = range,
        raw = timeSeries("weight_raw"),
        trend = timeSeries("weight_trend"),
        plan = optionalTimeSeries("plan_line"),
        projection = optionalTimeSeries("projection"),
        kpis = WeightKpis(
            trendNowKg = double("trend_now_kg"),
            lastWeightKg = double("last_weight_kg"),
            slope14dKgPerWeek = double("slope_14d_kg_week"),
            slope30dKgPerWeek = double("slope_30d_kg_week"),
            totalChangeKg = double("total_change_kg"),
            totalChangeBasis = string("total_change_basis"),
            totalChangeLabel = string("total_change_label"),
            trendChangeKg = double("trend_change_kg"),
            trendChangeLabel = string("trend_change_label"),
            bmi = double("bmi"),
            targetWeightKg = double("target_weight_kg"),
            planEndDate = parseDateOrNull(string("plan_end_date")),
            projectionStatus = proj?.stringAt("status"),
            projectionDate = parseDateOrNull(nested("projection")?.stringAt("date")),
            weighInCount = int("weigh_in_count", int("count")),
            weighedDayCount = int("weighed_day_count"),
            windowDayCount = int("window_day_count"),
            weighInCountLabel = string("weigh_in_count_label"),
        ),
    )
}

/**
 * The macro split percentages come from one nested object, so when macro_split_pct is missing all
 * three are null together. kcalByMeal has one entry for every Meal value, and each series name is
 * built from that meal's wire string.
 */
private fun StatsResponseDto.toNutritionStats(range: StatsRange): NutritionStats {
    val split = nested("macro_split_pct")
    return NutritionStats(
        range = range,
        kcal = timeSeries("kcal"),
        budgetKcal = timeSeries("budget_kcal"),
        proteinG = timeSeries("protein_g"),
        carbsG = timeSeries("carbs_g"),
        fatG = timeSeries("fat_g"),
        proteinKcal = timeSeries("protein_g_kcal"),
        carbsKcal = timeSeries("carbs_g_kcal"),
        fatKcal = timeSeries("fat_g_kcal"),
        kcalByMeal = Meal.entries.associateWith { timeSeries("meal_${it.wire}_kcal") },
        topFoods = labelled("top_foods_kcal"),
        kpis = NutritionKpis(
            trackedDays = int("tracked_days"),
            days = int("days"),
            avgKcal = double("avg_kcal"),
            avgProteinG = double("avg_protein_g"),
            avgCarbsG = double("avg_carbs_g"),
            avgFatG = double("avg_fat_g"),
            macroSplitPct = MacroSplit(
                proteinPct = split?.doubleAt("protein_g"),
                carbsPct = split?.doubleAt("carbs_g"),
                fatPct = split?.doubleAt("fat_g"),
            ),
            daysInBudget = int("days_in_budget"),
            daysWithBudget = int("days_with_budget"),
            avgGapKcal = double("avg_gap_kcal"),
        ),
    )
}

/**
 * Maps activity fields one to one. Each metric is read alongside its _ma7 companion series, and
 * the KPIs hold both averages and totals over the range.
 */
private fun StatsResponseDto.toActivityStats(range: StatsRange): ActivityStats =
    ActivityStats(
        range = range,
        steps = timeSeries("steps"),
        stepsMa7 = timeSeries("steps_ma7"),
        activeKcal = timeSeries("active_kcal"),
        activeKcalMa7 = timeSeries("active_kcal_ma7"),
        totalKcal = timeSeries("total_kcal"),
        totalKcalMa7 = timeSeries("total_kcal_ma7"),
        distanceM = timeSeries("distance_m"),
        distanceMa7 = timeSeries("distance_m_ma7"),
        kpis = ActivityKpis(
            trackedDays = int("tracked_days"),
            days = int("days"),
            avgSteps = double("avg_steps"),
            totalSteps = double("total_steps"),
            avgActiveKcal = double("avg_active_kcal"),
            totalActiveKcal = double("total_active_kcal"),
            avgDistanceM = double("avg_distance_m"),
            totalDistanceM = double("total_distance_m"),
        ),
    )

/**
 * The inBed series and avgInBedMin read the duration fields, while asleep reads the asleep fields.
 * The per-stage averages come from the nested avg_stage_min object and are all null when it is
 * missing.
 */
private fun StatsResponseDto.toSleepStats(range: StatsRange): SleepStats {
    val stage = nested("avg_stage_min")
    return SleepStats(
        range = range,
        asleep = timeSeries("asleep_min"),
        inBed = timeSeries("duration_min"),
        asleepMa7 = timeSeries("asleep_min_ma7"),
        deep = timeSeries("deep_min"),
        light = timeSeries("light_min"),
        rem = timeSeries("rem_min"),
        awake = timeSeries("awake_min"),
        kpis = SleepKpis(
            avgAsleepMin = double("avg_asleep_min"),
            avgInBedMin = double("avg_duration_min"),
            trackedNights = int("tracked_nights"),
            avgEfficiencyPct = double("avg_efficiency_pct"),
            totalAsleepMin = double("total_asleep_min"),
            avgDeepMin = stage?.doubleAt("deep_min"),
            avgLightMin = stage?.doubleAt("light_min"),
            avgRemMin = stage?.doubleAt("rem_min"),
            avgAwakeMin = stage?.doubleAt("awake_min"),
        ),
    )
}

/**
 * Server-provided KPIs take priority. Each one falls back to a value derived from the resting
 * series when the server omits it, so the card can still be filled from the raw points.
 */
private fun StatsResponseDto.toHeartRateStats(range: StatsRange): HeartRateStats {
    val resting = timeSeries("resting_bpm")
    val kpis = HeartRateKpis(
        latestBpm = double("latest_resting_bpm") ?: resting.latest,
        latestDate = parseDateOrNull(string("latest_resting_date"))
            ?: resting.points.lastOrNull { it.value != null }?.date,
        avgBpm = double("avg_resting_bpm"),
        minBpm = double("min_resting_bpm") ?: resting.min,
        maxBpm = double("max_resting_bpm") ?: resting.max,
        trackedDays = int("tracked_days", resting.values.size),
    )
    // restingMa7 and average have no fallback; they come only from their own series in the
    // response.
    return HeartRateStats(
        range = range,
        resting = resting,
        restingMa7 = timeSeries("resting_bpm_ma7"),
        average = timeSeries("avg_bpm"),
        kpis = kpis,
    )
}

/**
 * Converts the dashboard DTO, mostly by copying fields. If date is missing or unparseable, it
 * falls back to LocalDate.now(), which reads the device clock in its default zone.
 */
private fun DashboardResponseDto.toKpis(): DashboardKpis {
    val today = parseDateOrNull(date) ?: LocalDate.now()
    // No goal in the response gives a null summary. remainingKg is trend minus target, e.g. 82.4 -
    // 78.0 = 4.4 kg above target; done and progress are left null here.
    val goalSummary = goal?.let {
        GoalSummary(
            mode = it.mode,
            startWeightKg = it.startWeightKg,
            targetWeightKg = it.targetWeightKg,
            targetDate = parseDateOrNull(it.targetDate),
            weeklyRateKg = it.weeklyRateKg,
            budgetKcal = budgetKcal,
            tdeeKcal = tdeeKcal,
            trendWeightKg = trendWeightKg,
            doneKg = null,
            remainingKg = trendWeightKg?.minus(it.targetWeightKg),
            progressPct = null,
        )
    }
    // Each weightSeries row is expected to hold a date string at index 0 and a value at index 1.
    // Rows shorter than two elements, or with a date that does not parse, are dropped instead of
    // failing the whole dashboard.
    val trend = TimeSeries("weight_trend", weightSeries.mapNotNull { row ->
        if (row.size < 2) return@mapNotNull null
        val d = parseDateOrNull(row[0].asString()) ?: return@mapNotNull null
        SeriesPoint(d, row[1].asDouble())
    })
    // The goal summary and the rebuilt trend series are the only derived fields here; all other
    // KPI values are passed through exactly as the server sent them.
    return DashboardKpis(
        date = today,
        weightKg = weightKg,
        trendWeightKg = trendWeightKg,
        trendDelta7dKg = trendDelta7dKg,
        bmi = bmi,
        intakeKcal = intakeKcal,
        budgetKcal = budgetKcal,
        remainingKcal = remainingKcal,
        tdeeKcal = tdeeKcal,
        tdeeMethod = tdeeMethod,
        balanceKcal = balanceKcal,
        cumulativeBalance30dKcal = cumulativeBalance30dKcal,
        steps = steps,
        activeKcal = activeKcal,
        distanceM = distanceM,
        waterMl = waterMl,
        waterGoalMl = waterGoalMl,
        workoutsThisWeek = workoutsThisWeek,
        goal = goalSummary,
        weightSeries = trend,
    )
}
