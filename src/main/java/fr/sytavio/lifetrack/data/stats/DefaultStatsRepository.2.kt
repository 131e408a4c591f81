package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.journal.GoalSummary
import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.sync.food.Meal

import java.time.LocalDate

/**
 * The plan line and projection are read as optional series; the raw and trend curves are not.
 */
private fun StatsResponseDto.toWeightStats(range: StatsRange): WeightStats {
    // Without a projection object, proj is null and so is projectionStatus.
    val proj = nested("projection")
    return WeightStats(
        range = range,
        raw = timeSeries("weight_raw"),
        trend = timeSeries("weight_trend"),
        goalLine = optionalTimeSeries("plan_line"),
        projection = optionalTimeSeries("projection"),
        kpis = WeightKpis(
            currentTrendKg = double("trend_now_kg"),
            currentRawKg = double("last_weight_kg"),
            slope14dKgWeek = double("slope_14d_kg_week"),
            slope30dKgWeek = double("slope_30d_kg_week"),
            totalChangeKg = double("total_change_kg"),
            totalChangeBasis = string("total_change_basis"),
            totalChangeLabel = string("total_change_label"),
            trendChangeKg = double("trend_change_kg"),
            trendChangeLabel = string("trend_change_label"),
            bmi = double("bmi"),
            targetWeightKg = double("target_weight_kg"),
            targetDate = parseDateOrNull(string("plan_end_date")),
            projectionStatus = proj?.stringAt("status"),
            projectedDate = parseDateOrNull(nested("projection")?.stringAt("date")),
            weighInCount = int("weigh_in_count", int("count")),
            weighedDayCount = int("weighed_day_count"),
            windowDayCount = int("window_day_count"),
            weighInCountLabel = string("weigh_in_count_label"),
        ),
    )
}

/**
 * Builds one kcal series per Meal entry, keyed by its wire name in meal_<wire>_kcal.
 */
private fun StatsResponseDto.toNutritionStats(range: StatsRange): NutritionStats {
    // A missing macro_split_pct object leaves all three percentages null rather than zero.
    val split = nested("macro_split_pct")
    return NutritionStats(
        range = range,
        kcal = timeSeries("kcal"),
        budget = timeSeries("budget_kcal"),
        proteinG = timeSeries("protein_g"),
        carbsG = timeSeries("carbs_g"),
        fatG = timeSeries("fat_g"),
        proteinShareKcal = timeSeries("protein_g_kcal"),
        carbsShareKcal = timeSeries("carbs_g_kcal"),
        fatShareKcal = timeSeries("fat_g_kcal"),
        mealKcal = Meal.entries.associateWith { timeSeries("meal_${it.wire}_kcal") },
        topFoods = labelled("top_foods_kcal"),
        kpis = NutritionKpis(
            trackedDays = int("tracked_days"),
            loggedDays = int("days"),
            avgKcal = double("avg_kcal"),
            avgProteinG = double("avg_protein_g"),
            avgCarbsG = double("avg_carbs_g"),
            avgFatG = double("avg_fat_g"),
            macroSplit = MacroSplit(
                proteinPct = split?.doubleAt("protein_g"),
                carbsPct = split?.doubleAt("carbs_g"),
                fatPct = split?.doubleAt("fat_g"),
            ),
            daysInBudget = int("days_in_budget"),
            daysWithBudget = int("days_with_budget"),
            avgBudgetGap = double("avg_gap_kcal"),
        ),
    )
}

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
            nDays = int("days"),
            avgSteps = double("avg_steps"),
            totalSteps = double("total_steps"),
            avgActiveKcal = double("avg_active_kcal"),
            totalActiveKcal = double("total_active_kcal"),
            avgDistanceM = double("avg_distance_m"),
            totalDistanceM = double("total_distance_m"),
        ),
    )

private fun StatsResponseDto.toSleepStats(range: StatsRange): SleepStats {
    // Per-stage averages come from the avg_stage_min object; if it is absent, all four stage KPIs
    // are null.
    val stage = nested("avg_stage_min")
    return SleepStats(
        range = range,
        asleepMin = timeSeries("asleep_min"),
        durationMin = timeSeries("duration_min"),
        asleepMa7 = timeSeries("asleep_min_ma7"),
        deepMin = timeSeries("deep_min"),
        lightMin = timeSeries("light_min"),
        remMin = timeSeries("rem_min"),
        awakeMin = timeSeries("awake_min"),
        kpis = SleepKpis(
            avgAsleepMin = double("avg_asleep_min"),
            avgDurationMin = double("avg_duration_min"),
            nightCount = int("tracked_nights"),
            avgEfficiencyPct = double("avg_efficiency_pct"),
            totalAsleepMin = double("total_asleep_min"),
            deepMin = stage?.doubleAt("deep_min"),
            lightMin = stage?.doubleAt("light_min"),
            remMin = stage?.doubleAt("rem_min"),
            awakeMin = stage?.doubleAt("awake_min"),
        ),
    )
}

/**
 * Values sent in the response take priority; each missing one falls back to a value derived from
 * the resting series.
 */
private fun StatsResponseDto.toHeartRateStats(range: StatsRange): HeartRateStats {
    // Read before the KPIs because the latest, min, max and tracked-day fallbacks below are taken
    // from this series.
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
    return HeartRateStats(
        range = range,
        resting = resting,
        restingMa7 = timeSeries("resting_bpm_ma7"),
        average = timeSeries("avg_bpm"),
        kpis = kpis,
    )
}

private fun DashboardResponseDto.toKpis(): DashboardKpis {
    // A missing or unparseable date falls back to the device's current date.
    val today = parseDateOrNull(date) ?: LocalDate.now()
    val goalDto = goal
    // No goal in the response gives a null summary. progressKg is trend minus target, e.g. 82.4 -
    // 78.0 = 4.4 kg above target; forecast and days to target are left null here.
    val goalSummary = goalDto?.let {
        GoalSummary(
            mode = it.mode,
            startWeightKg = it.startWeightKg,
            targetWeightKg = it.targetWeightKg,
            targetDate = parseDateOrNull(it.targetDate),
            weeklyRateKg = it.weeklyRateKg,
            dailyBudgetKcal = budgetKcal,
            tdeeKcal = tdeeKcal,
            smoothedWeightKg = trendWeightKg,
            forecastWeightKg = null,
            progressKg = trendWeightKg?.minus(it.targetWeightKg),
            daysToTarget = null,
        )
    }
    // Each row is expected as [date, value]; rows with fewer than two elements are dropped rather
    // than read out of bounds.
    val trend = TimeSeries("weight_trend", weightSeries.mapNotNull { row ->
        if (row.size < 2) return@mapNotNull null
        // A row whose first element is not a parseable date is skipped instead of failing the
        // whole series.
        val d = parseDateOrNull(row[0].asString()) ?: return@mapNotNull null
        SeriesPoint(d, row[1].asDouble())
    })
    return DashboardKpis(
        today = today,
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
        weightTrend = trend,
    )
}
