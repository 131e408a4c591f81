// A stand-in for the LifeTrack server, for tests and for running the app here: health profile,
// weight goal and its budget, nutrition targets (stored overrides + computed suggestion),
// physiological state and calorie-range settings, with the plain computations behind them
// (Mifflin-St Jeor / Katch-McArdle BMR × activity factor, 7700 kcal per kg, fixed macro shares).
package fr.sytavio.lifetrack.stubs

import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.pow

private val ACTIVITY_FACTORS = mapOf("sedentary" to 1.2, "light" to 1.375, "moderate" to 1.55, "active" to 1.725, "very_active" to 1.9)
private val BMR_METHODS = listOf("mifflin" to "Mifflin-St Jeor", "mifflin_adjusted" to "Mifflin-St Jeor (poids ajusté)", "katch_mcardle" to "Katch-McArdle")
private const val KCAL_PER_KG = 7700.0

internal fun Account.weightRows(): List<Row> =
    weighIns.values.filter { it.d("weight_kg") != null }.sortedBy { instant(it["measured_at"]) }

internal fun Account.currentWeight(): Double? = weightRows().lastOrNull()?.d("weight_kg")

internal fun Account.bodyFat(): Double? = weighIns.values.sortedBy { instant(it["measured_at"]) }.lastOrNull { it.d("body_fat_pct") != null }?.d("body_fat_pct")

/** Mean of the weigh-ins of the 7 days ending on [day] (the app's "trend"). */
internal fun Account.trendAt(day: LocalDate, zone: ZoneId): Double? =
    weightRows().filter { it.dayOf("measured_at", zone)?.let { d -> !d.isAfter(day) && !d.isBefore(day.minusDays(6)) } == true }
        .mapNotNull { it.d("weight_kg") }.takeIf { it.isNotEmpty() }?.average()?.r(2)

internal fun Account.trendNow(zone: ZoneId): Double? =
    weightRows().lastOrNull()?.dayOf("measured_at", zone)?.let { trendAt(it, zone) }

internal fun Account.activeGoal(): Row? = goals.values.lastOrNull { it["status"] == "active" }

internal fun LifeTrackStubServer.age(a: Account): Int? =
    date(a.profile?.get("birthdate"))?.let { Period.between(it, today()).years }

/** BMR of [method], or null when the profile lacks what it needs. */
internal fun LifeTrackStubServer.bmr(a: Account, method: String): Double? {
    val p = a.profile ?: return null
    val h = p.d("height_cm") ?: return null
    val w = a.currentWeight() ?: return null
    val age = age(a) ?: return null
    val sexTerm = when (p["sex"]) { "male" -> 5.0; "female" -> -161.0; else -> -78.0 }
    fun mifflin(kg: Double) = 10 * kg + 6.25 * h - 5 * age + sexTerm
    return when (method) {
        "mifflin" -> mifflin(w)
        "mifflin_adjusted" -> {
            val ideal = 25 * (h / 100).pow(2)
            mifflin(if (w > ideal) ideal + 0.4 * (w - ideal) else w)
        }
        "katch_mcardle" -> a.bodyFat()?.let { 370 + 21.6 * w * (1 - it / 100) }
        else -> null
    }?.r(0)
}

/** The method actually used: the requested one when computable, else Mifflin. */
internal fun LifeTrackStubServer.bmrMethod(a: Account): String {
    val wanted = a.profile?.s("bmr_method") ?: "mifflin"
    return if (bmr(a, wanted) != null) wanted else "mifflin"
}

internal fun LifeTrackStubServer.bmrNow(a: Account): Double? = bmr(a, bmrMethod(a))

internal fun LifeTrackStubServer.tdee(a: Account): Double? =
    bmrNow(a)?.let { it * (ACTIVITY_FACTORS[a.profile?.s("activity_level")] ?: 1.2) }?.r(0)

/** Pregnancy / breastfeeding energy and protein supplement of the stored state. */
internal fun LifeTrackStubServer.supplement(a: Account): Row {
    val p = a.physio ?: return row("tier" to null, "tier_label" to "", "energy_kcal" to 0.0, "protein_g" to 0.0)
    val (tier, kcal, protein) = when (p["state"]) {
        "pregnancy" -> when (gestationalWeeks(p) ?: 0) {
            in 0..13 -> Triple("t1", 0.0, 1.0)
            in 14..27 -> Triple("t2", 340.0, 9.0)
            else -> Triple("t3", 452.0, 28.0)
        }
        else -> if (p["feeding_mode"] == "exclusive") Triple("exclusive", 500.0, 19.0) else Triple("partial", 250.0, 10.0)
    }
    return row(
        "tier" to tier, "tier_label" to tier, "energy_kcal" to kcal, "protein_g" to protein, "has_published_value" to true,
        "source" to "IOM", "energy_label" to "+${kcal.toInt()} kcal/j", "note" to "",
    )
}

private fun LifeTrackStubServer.gestationalWeeks(p: Row): Int? {
    val today = today()
    date(p["last_period_on"])?.let { return (ChronoUnit.DAYS.between(it, today) / 7).toInt() }
    date(p["due_date"])?.let { return 40 - (ChronoUnit.DAYS.between(today, it) / 7).toInt() }
    return date(p["started_on"])?.let { (ChronoUnit.DAYS.between(it, today) / 7).toInt() }
}

/** BudgetDto: TDEE minus the goal's daily deficit, plus any supplement, held above the floor. */
internal fun LifeTrackStubServer.budget(a: Account): Row? {
    val tdee = tdee(a) ?: return null
    val goal = a.activeGoal()
    val w = a.currentWeight()
    val target = goal?.d("target_weight_kg")
    var deficit = if (goal == null || w == null || target == null) 0.0 else when (goal["mode"]) {
        "weekly_rate" -> abs(goal.d("weekly_rate_kg") ?: 0.5) * KCAL_PER_KG / 7 * Math.signum(w - target)
        "target_date" -> date(goal["target_date"])?.let { d ->
            (w - target) * KCAL_PER_KG / maxOf(1L, ChronoUnit.DAYS.between(today(), d))
        } ?: 0.0
        else -> 0.0
    }
    val clamped = abs(deficit) > 1000
    if (clamped) deficit = 1000 * Math.signum(deficit)
    val sup = supplement(a)
    val suppressed = a.physio != null && deficit > 0
    if (suppressed) deficit = 0.0
    var kcal = tdee - deficit + sup.d("energy_kcal").orZero()
    val floor = a.profile?.d("calorie_floor_kcal") ?: if (a.profile?.get("sex") == "female") 1200.0 else 1500.0
    val floorApplied = kcal < floor
    if (floorApplied) kcal = floor
    return row(
        "kcal" to kcal.r(0), "deficit_target_kcal" to deficit.r(0), "floor_applied" to floorApplied, "rate_clamped" to clamped,
        "supplement_kcal" to sup.d("energy_kcal"), "deficit_suppressed" to suppressed, "tdee_kcal" to tdee,
        "tdee_method" to "activity_level", "source" to "auto", "bmr_kcal" to bmrNow(a),
        "label" to "${kcal.r(0).toInt()} kcal/j",
    )
}

private val TARGET_KEYS = listOf(
    "calories_kcal" to "calorie_target_kcal", "protein_g" to "protein_target_g", "carbs_g" to "carbs_target_g",
    "fat_g" to "fat_target_g", "fiber_g" to "fiber_target_g",
)

/** Auto values: budget kcal, 1.6 g protein per kg, 30 % of kcal as fat, 14 g fiber per 1000 kcal, carbs the rest. */
private fun LifeTrackStubServer.autoTargets(a: Account, kcalOverride: Double?): Map<String, Double?> {
    val kcal = budget(a)?.d("kcal")
    val eff = kcalOverride ?: kcal
    val protein = (a.currentWeight()?.let { it * 1.6 } ?: eff?.let { it * 0.2 / 4 })?.plus(supplement(a).d("protein_g").orZero())
    val fat = eff?.let { it * 0.3 / 9 }
    val pOver = a.overrides.d("protein_target_g") ?: protein
    val fOver = a.overrides.d("fat_target_g") ?: fat
    val carbs = if (eff == null || pOver == null || fOver == null) null else maxOf(0.0, (eff - pOver * 4 - fOver * 9) / 4)
    return mapOf("calories_kcal" to kcal, "protein_g" to protein?.r(0), "carbs_g" to carbs?.r(0), "fat_g" to fat?.r(0), "fiber_g" to eff?.let { it * 14 / 1000 }?.r(0))
}

/** TargetsReadDto for [day]. */
internal fun LifeTrackStubServer.targets(a: Account, day: LocalDate): Map<String, Any?> {
    val auto = autoTargets(a, a.overrides.d("calorie_target_kcal"))
    val out = linkedMapOf<String, Any?>("date" to day.toString())
    for ((key, over) in TARGET_KEYS) {
        val manual = a.overrides.d(over)
        out[key] = mapOf(
            "value" to (manual ?: auto[key]), "unit" to if (key == "calories_kcal") "kcal" else "g",
            "source" to if (manual != null) "manual" else "auto", "rule" to key, "label" to "", "auto_value" to auto[key],
        )
    }
    out["overrides"] = TARGET_KEYS.associate { it.second to a.overrides[it.second] }
    return out
}

@Suppress("UNCHECKED_CAST")
internal fun LifeTrackStubServer.kcalTarget(a: Account, day: LocalDate): Double? =
    (targets(a, day)["calories_kcal"] as Map<String, Any?>).d("value")

/** CalorieRangeDto: target ± precision (green), ± 2× (orange), ± 3× (red); shifted by measured activity. */
internal fun LifeTrackStubServer.calorieRange(a: Account, day: LocalDate, intake: Double): Map<String, Any?>? {
    var target = kcalTarget(a, day) ?: return null
    val bmr = bmrNow(a)
    val tdee = tdee(a)
    val reasons = ArrayList<Map<String, Any?>>()
    var shift = 0.0
    val measured = a.activityDays[day]?.d("active_kcal")
    val reference = if (bmr != null && tdee != null) (tdee - bmr).r(0) else null
    if (a.range["follows_activity"] != false && measured != null && reference != null) {
        shift = (measured - reference).r(0)
        reasons += mapOf("kind" to "activity", "kcal" to shift, "label" to "Activité mesurée ${if (shift >= 0) "+" else ""}${shift.toInt()} kcal")
    }
    val cheat = day in a.cheatDays
    val mode = a.range.s("cheat_day_mode") ?: "maintenance"
    if (cheat && mode == "maintenance" && tdee != null) {
        reasons += mapOf("kind" to "cheat_day", "kcal" to (tdee - target), "label" to "Jour libre : maintien")
        target = tdee
    }
    if (cheat && mode == "plus_kcal") {
        val extra = a.range.d("cheat_day_kcal") ?: 500.0
        reasons += mapOf("kind" to "cheat_day", "kcal" to extra, "label" to "Jour libre : +${extra.toInt()} kcal")
        target += extra
    }
    target += shift
    val bands = zoneBands(target, a.range.d("precision_pct") ?: 5.0)
    val zoneName = when {
        cheat && mode == "free" -> "unknown"
        intake < bands.getValue("red_low_kcal") -> "out_low"
        intake < bands.getValue("orange_low_kcal") -> "red_low"
        intake < bands.getValue("green_low_kcal") -> "orange_low"
        intake <= bands.getValue("green_high_kcal") -> "in_target"
        intake <= bands.getValue("orange_high_kcal") -> "orange_high"
        intake <= bands.getValue("red_high_kcal") -> "red_high"
        else -> "out_high"
    }
    return row(
        "target_kcal" to target.r(0), "markers" to mapOf("bmr_kcal" to bmr, "maintenance_kcal" to tdee),
        "shift_kcal" to (shift + reasons.filter { it["kind"] == "cheat_day" }.sumOf { (it["kcal"] as Double) }).r(0),
        "shift_reasons" to reasons, "cheat_day" to cheat, "cheat_day_mode" to if (cheat) mode else null,
        "cheat_day_source" to if (cheat) "manual" else null, "precision_pct" to (a.range.d("precision_pct") ?: 5.0),
        "zone" to zoneName, "zone_label" to zoneName.replace('_', ' '), "intake_kcal" to intake.r(0),
        "activity_measured_kcal" to measured, "activity_reference_kcal" to reference,
        "shift_absent_reason" to if (reasons.isEmpty()) "no_activity" else null,
        "shift_absent_label" to if (reasons.isEmpty()) "Pas d'activité mesurée ce jour." else null,
    ) + bands.mapValues { it.value.r(0) }
}

private fun zoneBands(target: Double, pct: Double): Map<String, Double> = mapOf(
    "green_low_kcal" to target * (1 - pct / 100), "green_high_kcal" to target * (1 + pct / 100),
    "orange_low_kcal" to target * (1 - 2 * pct / 100), "orange_high_kcal" to target * (1 + 2 * pct / 100),
    "red_low_kcal" to target * (1 - 3 * pct / 100), "red_high_kcal" to target * (1 + 3 * pct / 100),
)

/** ActiveGoalDto (both app shapes): goal, budget, projection, progress and the day's targets. */
internal fun LifeTrackStubServer.activeGoalJson(a: Account, zone: ZoneId): Map<String, Any?> {
    val g = a.activeGoal()
    val trend = a.trendNow(zone) ?: a.currentWeight()
    val start = g?.d("start_weight_kg")
    val target = g?.d("target_weight_kg")
    val done = if (start != null && trend != null && target != null) (if (target < start) start - trend else trend - start).r(2) else null
    val remaining = if (trend != null && target != null) abs(trend - target).r(2) else null
    val total = if (start != null && target != null) abs(start - target) else null
    val budget = budget(a)
    val perDay = budget?.d("deficit_target_kcal")?.let { abs(it) / KCAL_PER_KG }
    val projection = when {
        g == null -> null
        remaining != null && remaining < 0.1 -> mapOf("status" to "reached", "date" to today(zone).toString())
        perDay != null && perDay > 0 && remaining != null ->
            mapOf("status" to "on_track", "date" to today(zone).plusDays((remaining / perDay).toLong()).toString())
        else -> mapOf("status" to "unknown", "date" to null)
    }
    val fat = a.bodyFat()
    return mapOf(
        "goal" to g, "budget" to budget, "projection" to projection, "trend_weight_kg" to trend, "done_kg" to done,
        "remaining_kg" to remaining, "progress_pct" to if (done != null && total != null && total > 0) (done / total * 100).r(1) else null,
        "targets" to targets(a, today(zone)),
        "composition" to if (fat != null && trend != null) mapOf(
            "status" to "estimated", "fat_mass_now_kg" to (trend * fat / 100).r(1), "lean_mass_now_kg" to (trend * (1 - fat / 100)).r(1),
            "body_fat_pct_now" to fat, "points" to a.weighIns.values.count { it.d("body_fat_pct") != null },
        ) else null,
    )
}

internal fun LifeTrackStubServer.profileJson(a: Account): Map<String, Any?> {
    val p = a.profile ?: notFound("Profile")
    val w = a.currentWeight()
    val h = p.d("height_cm")
    return p + mapOf(
        "bmr_method_effective" to bmrMethod(a), "age" to age(a), "bmr_kcal" to bmrNow(a), "tdee_estimated_kcal" to tdee(a),
        "current_weight_kg" to w, "bmi" to if (w != null && h != null) (w / (h / 100).pow(2)).r(1) else null,
    )
}

internal fun LifeTrackStubServer.goalRoutes() = router.run {
    get("/api/health/profile") { server.profileJson(user) }
    put("/api/health/profile") {
        listOf("height_cm", "sex", "birthdate").forEach { need(it) }
        user.profile = (user.profile ?: row("id" to server.nextId())).merge(
            body, "height_cm", "sex", "birthdate", "activity_level", "timezone", "water_goal_ml", "calorie_floor_kcal", "bmr_method",
        )
        server.profileJson(user)
    }
    get("/api/health/goals/active") { server.activeGoalJson(user, zone()) }
    post("/api/health/goals") {
        val target = (need("target_weight_kg") as Number).toDouble()
        if (flag("replace_active")) user.goals.values.filter { it["status"] == "active" }.forEach { it["status"] = "replaced" }
        else if (user.activeGoal() != null) fail(409, "goal_active", "A goal is already active.")
        val g = row(
            "id" to server.nextId(), "mode" to (body.s("mode") ?: "maintain"), "start_date" to today().toString(),
            "start_weight_kg" to (body.d("start_weight_kg") ?: user.currentWeight() ?: target), "target_weight_kg" to target,
            "target_date" to body["target_date"], "weekly_rate_kg" to body["weekly_rate_kg"], "status" to "active", "note" to body["note"],
        )
        user.goals[g.l("id")!!] = g
        status = 201
        g
    }
    get("/api/health/targets") { server.targets(user, today()) }
    put("/api/health/targets") {
        user.overrides.merge(body, *TARGET_KEYS.map { it.second }.toTypedArray())
        server.targets(user, today())
    }
    get("/api/health/targets/compute") {
        val a = user
        val auto = server.autoTargets(a, null)
        val method = server.bmrMethod(a)
        val factor = ACTIVITY_FACTORS[a.profile?.s("activity_level")] ?: 1.2
        mapOf(
            "date" to today().toString(), "bmr_kcal" to server.bmrNow(a), "bmr_label" to BMR_METHODS.toMap()[method],
            "tdee_kcal" to server.tdee(a), "tdee_label" to "BMR × $factor", "tdee_method" to "activity_level",
            "bmr_method" to a.profile?.s("bmr_method"),
            "bmr_methods" to BMR_METHODS.map { (m, name) ->
                val b = server.bmr(a, m)
                mapOf(
                    "method" to m, "name" to name, "bmr_kcal" to b, "tdee_kcal" to b?.let { (it * factor).r(0) }, "available" to (b != null),
                    "unavailable_reason" to if (b == null) "Poids, taille, âge ou masse grasse manquant." else null, "label" to name,
                    "selected" to (m == a.profile?.s("bmr_method")), "used" to (m == method), "weight_kg" to a.currentWeight(), "body_fat_pct" to a.bodyFat(),
                )
            },
            "physiological" to a.physio?.let { mapOf("note" to "Supplément ${server.supplement(a).s("energy_label")} inclus.") },
        ) + auto.mapValues { mapOf("value" to it.value, "unit" to if (it.key == "calories_kcal") "kcal" else "g", "source" to "auto", "auto_value" to it.value) }
    }
    get("/api/health/physiological-state") { server.physioJson(user) }
    put("/api/health/physiological-state") {
        need("state")
        user.physio = row().merge(
            body, "state", "started_on", "last_period_on", "due_date", "pre_pregnancy_weight_kg", "child_birthdate",
            "feeding_mode", "expressed_milk_ml_per_day", "note",
        )
        server.physioJson(user)
    }
    delete("/api/health/physiological-state") {
        user.physio ?: notFound("Physiological state")
        user.physio = null
    }
    get("/api/health/calorie-range/settings") { server.rangeSettings(user) }
    put("/api/health/calorie-range/settings") {
        if (body.d("precision_pct")?.let { it in 1.0..15.0 } == false) invalid("precision_pct must be 1..15")
        if (body.s("cheat_day_mode")?.let { it in listOf("maintenance", "plus_kcal", "free") } == false) invalid("unknown cheat_day_mode")
        for (k in listOf("precision_pct", "follows_activity", "cheat_day_mode", "cheat_day_kcal")) if (k in body) user.range[k] = body[k]
        server.rangeSettings(user)
    }
}

private fun LifeTrackStubServer.physioJson(a: Account): Map<String, Any?> {
    val p = a.physio ?: notFound("Physiological state")
    val h = a.profile?.d("height_cm")
    val pre = p.d("pre_pregnancy_weight_kg")
    val weeks = if (p["state"] == "pregnancy") gestationalWeeks(p) else null
    val corridor = if (weeks != null && pre != null && h != null) {
        val bmi = pre / (h / 100).pow(2)
        val (cat, total, weekly) = when {
            bmi < 18.5 -> Triple("underweight", 12.5 to 18.0, 0.44 to 0.58)
            bmi < 25 -> Triple("normal", 11.5 to 16.0, 0.35 to 0.50)
            bmi < 30 -> Triple("overweight", 7.0 to 11.5, 0.23 to 0.33)
            else -> Triple("obese", 5.0 to 9.0, 0.17 to 0.27)
        }
        val after13 = maxOf(0, weeks - 13)
        mapOf(
            "category" to cat, "category_label" to cat, "pre_pregnancy_weight_kg" to pre, "pre_pregnancy_bmi" to bmi.r(1),
            "total_min_kg" to total.first, "total_max_kg" to total.second, "weekly_min_kg" to weekly.first, "weekly_max_kg" to weekly.second,
            "expected_min_kg" to (1 + after13 * weekly.first).r(1), "expected_max_kg" to (2 + after13 * weekly.second).r(1),
            "gain_kg" to a.currentWeight()?.let { (it - pre).r(1) }, "note" to "", "source" to "IOM 2009",
        )
    } else null
    return p + mapOf(
        "gestational_weeks" to weeks,
        "child_age_months" to date(p["child_birthdate"])?.let { Period.between(it, today()).toTotalMonths().toInt() },
        "supplement" to supplement(a), "corridor" to corridor, "deficit_suppressed" to true,
    )
}

private fun LifeTrackStubServer.rangeSettings(a: Account): Map<String, Any?> {
    val target = kcalTarget(a, today())
    return a.range + mapOf(
        "min_precision_pct" to 1.0, "max_precision_pct" to 15.0, "precision_step_pct" to 0.5, "preview_target_kcal" to target,
        "preview" to if (target == null) emptyList() else (2..30).map { it / 2.0 }.map { pct ->
            mapOf("precision_pct" to pct) + zoneBands(target, pct).mapValues { it.value.r(0) } +
                mapOf("green_half_width_raw_kcal" to (target * pct / 100).r(0), "green_half_width_floor_applied" to false)
        },
    )
}
