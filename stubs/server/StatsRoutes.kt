// A stand-in for the LifeTrack server, for tests and for running the app here: the stats
// envelopes (weights, nutrition, activity, sleep, heart rate: daily series, 7-day means and KPIs
// in meta) and the dashboard, all computed from the stored records.
package fr.sytavio.lifetrack.stubs

import java.time.LocalDate
import java.time.ZoneId

private fun <T> List<Pair<LocalDate, T?>>.known(): List<T> = mapNotNull { it.second }

private fun List<Double>.avgOrNull(digits: Int = 1): Double? = takeIf { it.isNotEmpty() }?.average()?.r(digits)

/** Last weigh-in of each day in [days]. */
private fun Account.dailyWeights(days: List<LocalDate>, zone: ZoneId): List<Pair<LocalDate, Double?>> {
    val byDay = weightRows().groupBy { it.dayOf("measured_at", zone) }
    return days.map { d -> d to byDay[d]?.last()?.d("weight_kg") }
}

internal fun LifeTrackStubServer.statsRoutes() = router.run {
    fun Call.window(): Pair<LocalDate, List<LocalDate>> {
        val to = date("to") ?: today()
        val from = date("from") ?: to.minusDays(29)
        return from to from.daysTo(to)
    }
    fun envelope(from: LocalDate, days: List<LocalDate>, unit: String, series: List<Any>, meta: Map<String, Any?>) =
        mapOf("from" to from.toString(), "to" to (days.lastOrNull() ?: from).toString(), "unit" to unit, "series" to series, "meta" to meta)

    get("/api/health/weights/stats") {
        val z = zone()
        val (from, days) = window()
        val raw = user.dailyWeights(days, z)
        val trend = days.map { it to user.trendAt(it, z) }
        val known = raw.filter { it.second != null }
        val trendNow = trend.known().lastOrNull()
        fun slope(n: Long): Double? {
            val end = days.lastOrNull() ?: return null
            val a = user.trendAt(end.minusDays(n), z) ?: return null
            return trendNow?.let { ((it - a) / n * 7).r(2) }
        }
        val goal = user.activeGoal()
        val g = server.activeGoalJson(user, z)
        val h = user.profile?.d("height_cm")
        val last = known.lastOrNull()?.second
        val planLine = goal?.let {
            val start = date(it["start_date"]) ?: return@let null
            val end = date(it["target_date"]) ?: return@let null
            listOf(start to it.d("start_weight_kg"), end to it.d("target_weight_kg"))
        }
        envelope(
            from, days, "kg",
            listOfNotNull(
                series("weight_raw", raw), series("weight_trend", trend), planLine?.let { series("plan_line", it) },
            ),
            mapOf(
                "trend_now_kg" to trendNow, "last_weight_kg" to last, "slope_14d_kg_week" to slope(14), "slope_30d_kg_week" to slope(30),
                "total_change_kg" to if (known.size > 1) (last!! - known.first().second!!).r(2) else null, "total_change_basis" to "range",
                "total_change_label" to if (known.size > 1) known.first().let { (d, w) ->
                    "${kgLabel(last!! - w!!, true)}\u00a0: de ${kgLabel(w)} le ${dayLabel(d)} à ${kgLabel(last)} le ${dayLabel(known.last().first)}"
                } else null,
                "trend_change_kg" to trend.known().let { if (it.size > 1) (it.last() - it.first()).r(2) else null },
                "trend_change_label" to trend.known().let { if (it.size > 1) "${kgLabel(it.last() - it.first(), true)} sur la courbe de tendance lissée" else null },
                "bmi" to if (h != null && last != null) (last / (h / 100) / (h / 100)).r(1) else null,
                "target_weight_kg" to goal?.get("target_weight_kg"), "plan_end_date" to goal?.get("target_date"), "projection" to g["projection"],
                "weigh_in_count" to user.weightRows().count { it.dayOf("measured_at", z) in days }, "weighed_day_count" to known.size,
                "window_day_count" to days.size, "weigh_in_count_label" to "${known.size} jour(s) pesé(s)",
            ),
        )
    }
    get("/api/health/nutrition/stats") {
        val z = zone()
        val (from, days) = window()
        val perDay = days.associateWith { user.dayEntries(it, z) }
        fun daily(k: String, f: Double = 1.0) = days.map { d -> d to perDay[d]!!.takeIf { it.isNotEmpty() }?.sumOf { it.d(k).orZero() * f }?.r(1) }
        val kcal = daily("kcal")
        val budget = days.map { it to server.kcalTarget(user, it) }
        val tracked = kcal.filter { it.second != null }
        val p = tracked.sumOf { d -> perDay[d.first]!!.sumOf { it.d("protein_g").orZero() } }
        val c = tracked.sumOf { d -> perDay[d.first]!!.sumOf { it.d("carbs_g").orZero() } }
        val f = tracked.sumOf { d -> perDay[d.first]!!.sumOf { it.d("fat_g").orZero() } }
        val macroKcal = p * 4 + c * 4 + f * 9
        val withBudget = tracked.filter { t -> budget.first { it.first == t.first }.second != null }
        val gaps = withBudget.map { t -> t.second!! - budget.first { it.first == t.first }.second!! }
        val pct = user.range.d("precision_pct") ?: 5.0
        val top = perDay.values.flatten().groupBy { it.s("name") ?: "?" }.mapValues { e -> e.value.sumOf { it.d("kcal").orZero() } }
            .entries.sortedByDescending { it.value }.take(10).map { it.key to it.value.r(0) }
        envelope(
            from, days, "kcal",
            listOf(
                series("kcal", kcal), series("budget_kcal", budget), series("protein_g", daily("protein_g")), series("carbs_g", daily("carbs_g")),
                series("fat_g", daily("fat_g")), series("protein_g_kcal", daily("protein_g", 4.0)), series("carbs_g_kcal", daily("carbs_g", 4.0)),
                series("fat_g_kcal", daily("fat_g", 9.0)), series("top_foods_kcal", top, "bar"),
            ) + MEALS.map { m -> series("meal_${m}_kcal", days.map { d -> d to perDay[d]!!.filter { it["meal"] == m }.sumOf { it.d("kcal").orZero() }.r(1) }) },
            mapOf(
                "tracked_days" to tracked.size, "days" to days.size, "avg_kcal" to tracked.known().avgOrNull(0),
                "avg_protein_g" to if (tracked.isEmpty()) null else (p / tracked.size).r(1), "avg_carbs_g" to if (tracked.isEmpty()) null else (c / tracked.size).r(1),
                "avg_fat_g" to if (tracked.isEmpty()) null else (f / tracked.size).r(1),
                "macro_split_pct" to if (macroKcal > 0) mapOf("protein_g" to (p * 400 / macroKcal).r(1), "carbs_g" to (c * 400 / macroKcal).r(1), "fat_g" to (f * 900 / macroKcal).r(1)) else null,
                "days_in_budget" to withBudget.count { t -> val b = budget.first { it.first == t.first }.second!!; kotlin.math.abs(t.second!! - b) <= b * pct / 100 },
                "days_with_budget" to withBudget.size, "avg_gap_kcal" to gaps.avgOrNull(0),
            ),
        )
    }
    get("/api/health/activity/stats") {
        val z = zone()
        val (from, days) = window()
        val rows = days.map { it to server.activityDay(user, it, z) }
        fun col(k: String) = rows.map { (d, r) -> d to (r?.get(k) as? Number)?.toDouble() }
        val steps = col("steps"); val active = col("active_kcal"); val total = col("total_kcal"); val dist = col("distance_m")
        envelope(
            from, days, "steps",
            listOf(
                series("steps", steps), series("steps_ma7", movingAverage(steps)), series("active_kcal", active),
                series("active_kcal_ma7", movingAverage(active)), series("total_kcal", total), series("total_kcal_ma7", movingAverage(total)),
                series("distance_m", dist), series("distance_m_ma7", movingAverage(dist)),
            ),
            mapOf(
                "tracked_days" to rows.count { it.second != null }, "days" to days.size, "avg_steps" to steps.known().avgOrNull(0),
                "total_steps" to steps.known().sum(), "avg_active_kcal" to active.known().avgOrNull(0), "total_active_kcal" to active.known().sum().r(0),
                "avg_distance_m" to dist.known().avgOrNull(0), "total_distance_m" to dist.known().sum(),
            ),
        )
    }
    get("/api/health/sleep/stats") {
        val z = zone()
        val (from, days) = window()
        val nights = user.sleeps.values.groupBy { it.dayOf("end_time", z) }
        fun col(k: String) = days.map { d -> d to nights[d]?.sumOf { (it.d(k) ?: 0.0) / 60 }?.r(0) }
        val asleep = days.map { d -> d to nights[d]?.sumOf { (it.d("asleep_s") ?: it.d("duration_s").orZero()) / 60 }?.r(0) }
        val duration = col("duration_s")
        val tracked = asleep.known()
        val stages = listOf("deep", "light", "rem", "awake").associate { "${it}_min" to col("${it}_s") }
        envelope(
            from, days, "min",
            listOf(series("asleep_min", asleep), series("duration_min", duration), series("asleep_min_ma7", movingAverage(asleep))) +
                stages.map { series(it.key, it.value) },
            mapOf(
                "avg_asleep_min" to tracked.avgOrNull(0), "avg_duration_min" to duration.known().avgOrNull(0), "tracked_nights" to tracked.size,
                "avg_efficiency_pct" to if (duration.known().sum() > 0) (tracked.sum() * 100 / duration.known().sum()).r(1) else null,
                "total_asleep_min" to tracked.sum(), "avg_stage_min" to stages.mapValues { it.value.known().avgOrNull(0) },
            ),
        )
    }
    get("/api/health/heart-rate/stats") {
        val z = zone()
        val (from, days) = window()
        fun metric(name: String) = days.map { d ->
            d to user.metrics.values.filter { it["metric"] == name && (date(it["day"]) ?: it.dayOf("measured_at", z)) == d }
                .mapNotNull { it.d("value") }.avgOrNull(0)
        }
        val resting = metric("heart_rate_resting")
        val known = resting.filter { it.second != null }
        envelope(
            from, days, "bpm",
            listOf(series("resting_bpm", resting), series("resting_bpm_ma7", movingAverage(resting)), series("avg_bpm", metric("heart_rate_avg"))),
            mapOf(
                "latest_resting_bpm" to known.lastOrNull()?.second, "latest_resting_date" to known.lastOrNull()?.first?.toString(),
                "avg_resting_bpm" to known.known().avgOrNull(0), "min_resting_bpm" to known.known().minOrNull(),
                "max_resting_bpm" to known.known().maxOrNull(), "tracked_days" to known.size,
            ),
        )
    }
    get("/api/health/dashboard") {
        val z = zone()
        val today = today()
        val last = user.weightRows().lastOrNull()
        val trend = user.trendNow(z)
        val intake = user.dayEntries(today, z).sumOf { it.d("kcal").orZero() }.r(0)
        val budget = server.kcalTarget(user, today)
        val tdee = server.tdee(user)
        val act = server.activityDay(user, today, z)
        val g = server.activeGoalJson(user, z)
        val h = user.profile?.d("height_cm")
        val lastDay = last?.dayOf("measured_at", z)
        val monday = today.minusDays(today.weekday0().toLong())
        mapOf(
            "date" to today.toString(), "weight_kg" to last?.get("weight_kg"), "weight_measured_at" to last?.get("measured_at"),
            "trend_weight_kg" to trend, "trend_delta_7d_kg" to lastDay?.let { d -> user.trendAt(d.minusDays(7), z)?.let { trend?.minus(it)?.r(2) } },
            "bmi" to if (h != null && last != null) (last.d("weight_kg")!! / (h / 100) / (h / 100)).r(1) else null, "intake_kcal" to intake,
            "budget_kcal" to budget, "remaining_kcal" to budget?.let { (it - intake).r(0) }, "tdee_kcal" to tdee,
            "tdee_method" to tdee?.let { "activity_level" }, "balance_kcal" to tdee?.let { (intake - it).r(0) },
            "cumulative_balance_30d_kcal" to tdee?.let { t ->
                today.minusDays(29).daysTo(today).map { d -> user.dayEntries(d, z) }.filter { it.isNotEmpty() }
                    .sumOf { list -> list.sumOf { it.d("kcal").orZero() } - t }.r(0)
            },
            "steps" to act?.get("steps"), "active_kcal" to act?.get("active_kcal"), "distance_m" to act?.get("distance_m"),
            "water_ml" to user.water(today, z), "water_goal_ml" to user.profile?.get("water_goal_ml"),
            "workouts_this_week" to monday.daysTo(today).sumOf { user.workoutsOn(it, z).size }, "goal" to g["goal"], "projection" to g["projection"],
            "weight_series" to today.minusDays(29).daysTo(today).mapNotNull { d -> user.trendAt(d, z)?.let { listOf(d.toString(), it) } },
        )
    }
}
