// A stand-in for the LifeTrack server, for tests and for running the app here: health ingest
// (weight, activity totals, workouts, nutrition, hydration, sleep, metrics), stale days, merged
// activity days with their energy, workouts, implausible ones and re-ingest, steps goal and the
// activity calibration (factor = reference kcal / measured kcal).
package fr.sytavio.lifetrack.stubs

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

private val DAILY_FIELDS = listOf("steps", "distance_m", "active_kcal", "total_kcal", "active_minutes", "floors")
private val WORKOUT_KEYS = mapOf(
    "exercise_type" to "sport_type", "title" to "sport_label", "energy_kcal" to "kcal", "distance_m" to "distance_m", "steps" to "steps",
    "avg_hr" to "avg_hr", "max_hr" to "max_hr", "window_active_kcal" to "window_active_kcal", "window_total_kcal" to "window_total_kcal",
    "kcal_is_derived" to "kcal_is_derived",
)
private val NUTRITION_KEYS = mapOf(
    "protein" to "protein_g", "carbs" to "carbs_g", "fat" to "fat_g", "fiber" to "fiber_g", "sugar" to "sugar_g",
    "saturated_fat" to "sat_fat_g", "sodium" to "sodium_mg", "calories" to "kcal",
)

/** Stores one ingest record; returns "inserted", "updated" or "duplicate"; IllegalArgumentException when unusable. */
internal fun LifeTrackStubServer.ingest(a: Account, type: String, data: Row, externalId: String?): String {
    fun need(k: String): Any = requireNotNull(data[k]) { "$type: $k missing" }
    val natural = when (type) {
        "weight", "body_fat" -> need("measured_at")
        "steps", "distance", "active_calories", "total_calories" -> need("day")
        "exercise_session", "sleep_session" -> need("start_time")
        "nutrition" -> data["idempotency_key"] ?: "${data["logged_at"] ?: data["time"]}|${data["name"]}"
        "hydration" -> need("drunk_at")
        "metric" -> "${need("metric")}|${data["measured_at"] ?: need("day")}"
        else -> throw IllegalArgumentException("unknown type $type")
    }
    val key = "$type:${externalId ?: natural}"
    val previous = a.ingested[key]
    if (previous != null && previous.second == data) return "duplicate"
    val logged = data["idempotency_key"] ?: externalId
    if (type == "nutrition" && previous == null && logged != null && a.entries.values.any { it["external_id"] == logged }) return "duplicate"
    val id = previous?.first ?: nextId()
    val origin = data.s("origin_app") ?: data.s("origin") ?: "health_connect"
    when (type) {
        "weight", "body_fat" -> {
            val w = a.weighIns[id] ?: a.weighIns.values.firstOrNull { instant(it["measured_at"]) == instant(data["measured_at"]) } ?: row("id" to id)
            a.weighIns[w.l("id")!!] = w.merge(data, "measured_at", "weight_kg", "body_fat_pct").apply { put("source", origin) }
        }
        "exercise_session" -> {
            val start = instant(data["start_time"]) ?: throw IllegalArgumentException("start_time unreadable")
            val end = instant(data["end_time"]) ?: start.plusSeconds(data.l("duration_s") ?: 0)
            a.workouts[id] = row(
                "id" to id, "external_id" to externalId, "started_at" to start.toString(), "ended_at" to end.toString(), "source" to origin,
                "sport_type" to "other",
            ).apply { WORKOUT_KEYS.forEach { (from, to) -> if (data[from] != null) put(to, data[from]) } }
        }
        "nutrition" -> {
            val at = (data["logged_at"] ?: data["time"] ?: data["eaten_at"] ?: need("logged_at")).toString()
            val meal = when (val m = data["meal"] ?: data["meal_type"]) { is Number -> MEALS.getOrNull(m.toInt() - 1); else -> m as String? } ?: "snack"
            val f = data.s("barcode")?.let { code -> foods.values.firstOrNull { it["barcode"] == code && (it["source"] != "custom" || it["owner_id"] == a.id) } }
            val qty = data.d("quantity")
            a.entries[id] = if (f != null && qty != null) foodEntry(f, qty, meal, at, data.b("weighed_cooked"), null).apply { put("id", id) } else {
                row("id" to id, "eaten_at" to at, "meal" to meal, "name" to (data.s("name") ?: "?"), "brand" to data["brand"], "quantity" to (qty ?: 1.0),
                    "unit" to (data.s("unit") ?: "g"), "kcal" to 0.0, "source" to "free").merge(data, *NUTRITION_KEYS.values.toTypedArray())
                    .apply { NUTRITION_KEYS.forEach { (from, to) -> if (data[from] != null) put(to, data[from]) } }
            }.apply { put("external_id", data["idempotency_key"] ?: externalId) }
        }
        "hydration" -> a.hydration[id] = row("id" to id, "drunk_at" to data["drunk_at"], "volume_ml" to (need("volume_ml") as Number).toInt())
        "sleep_session" -> a.sleeps[id] = HashMap(data)
        "metric" -> a.metrics[id] = HashMap(data)
        else -> {
            val r = a.activityDays.getOrPut(requireNotNull(date(data["day"])) { "day unreadable" }) { row("field_sources" to row()) }
            for (k in DAILY_FIELDS) if (data[k] != null) { r[k] = data[k]; r.obj("field_sources")!![k] = origin }
            r["updated_at"] = now().toString()
        }
    }
    a.ingested[key] = id to data
    return if (previous == null) "inserted" else "updated"
}

internal fun Account.workoutsOn(day: LocalDate, zone: ZoneId): List<Row> =
    workouts.values.filter { it["is_hidden"] != true && it.dayOf("started_at", zone) == day }

/** WorkoutDto: the stored row with its duration and average speed. */
internal fun workoutJson(w: Row): Map<String, Any?> {
    val secs = maxOf(0, Duration.between(instant(w["started_at"]), instant(w["ended_at"]) ?: instant(w["started_at"])).seconds)
    val dist = w.d("distance_m")
    return w + mapOf("duration_s" to secs, "avg_speed_kmh" to if (dist != null && secs > 0) (dist / secs * 3.6).r(2) else null)
}

/** Resting energy spent during the workout: BMR per minute × duration. */
private fun LifeTrackStubServer.restKcal(a: Account, w: Row): Double =
    (bmrNow(a)?.let { it / 1440 * workoutJson(w).l("duration_s")!! / 60 } ?: 0.0).r(0)

private fun basis(includesRest: Boolean?) = when (includesRest) { true -> "total"; false -> "active"; null -> "undeclared" }

/** ActivityCalibrationDto: per observation, per sport type, overall (manual first) and the 30-day preview. */
internal fun LifeTrackStubServer.calibration(a: Account): Map<String, Any?> {
    val obs = a.observations.values.map { o ->
        val w = a.workouts[o.l("workout_id")]
        val measured = w?.d("kcal") ?: o.d("measured_kcal_at_capture").orZero()
        val rest = w?.let { restKcal(a, it) } ?: 0.0
        val ref = o.d("reference_kcal").orZero()
        val withRest = if (o.containsKey("reference_includes_rest")) o.b("reference_includes_rest") else a.referenceIncludesRest
        val ifActive = if (measured > 0) (ref / measured).r(3) else null
        val ifTotal = if (measured > 0) ((ref - rest) / measured).r(3) else null
        val factor = (if (withRest == true) ifTotal else ifActive) ?: 1.0
        o + mapOf(
            "workout_started_at" to w?.get("started_at"), "sport_type" to (w?.get("sport_type") ?: o["sport_type_at_capture"]),
            "measured_kcal" to measured, "measured_changed" to (measured != o.d("measured_kcal_at_capture")),
            "avg_speed_kmh" to w?.let { workoutJson(it)["avg_speed_kmh"] }, "factor" to factor, "factor_label" to factorLabel(factor),
            "label" to "${ref.toInt()} kcal / ${measured.toInt()} kcal", "workout_missing" to (w == null), "reference_basis" to basis(withRest),
            "rest_kcal" to rest, "reference_active_kcal" to if (withRest == true) ref - rest else ref, "factor_if_total" to ifTotal,
            "factor_if_active" to ifActive, "factor_if_total_label" to ifTotal?.let(::factorLabel), "usable" to (measured > 0),
        )
    }
    val usable = obs.filter { it["usable"] == true }
    fun ratio(list: List<Map<String, Any?>>) = (list.sumOf { it.d("reference_active_kcal")!! } / list.sumOf { it.d("measured_kcal")!! }).r(3)
    val types = usable.groupBy { it["sport_type"] }.map { (sport, list) ->
        mapOf(
            "sport_type" to sport, "factor" to ratio(list), "factor_label" to factorLabel(ratio(list)), "factor_source" to "observations",
            "observations_count" to list.size, "reference_kcal" to list.sumOf { it.d("reference_active_kcal")!! },
            "measured_kcal" to list.sumOf { it.d("measured_kcal")!! }, "reference_kcal_reported" to list.sumOf { it.d("reference_kcal")!! },
            "rest_kcal" to list.sumOf { it.d("rest_kcal")!! },
        )
    }
    val manual = a.manualFactorPer100
    val global = manual?.let { (it / 100).r(3) } ?: usable.takeIf { it.isNotEmpty() }?.let(::ratio)
    val since = today().minusDays(29)
    val recent = a.workouts.values.filter { it["is_hidden"] != true && it.d("kcal").orZero() > 0 && it.dayOf("started_at", zone)?.isBefore(since) == false }
    return mapOf(
        "factor" to global, "factor_source" to when { manual != null -> "manual"; global != null -> "observations"; else -> "none" },
        "factor_label" to global?.let(::factorLabel), "factor_detail" to "${usable.size} observation(s)", "applies" to (global != null || types.isNotEmpty()),
        "manual_reference_kcal_per_100" to manual, "types" to types, "observations" to obs,
        "candidates" to recent.sortedByDescending { instant(it["started_at"]) }.map { w ->
            workoutJson(w).filterKeys { it in setOf("started_at", "ended_at", "sport_type", "sport_label", "duration_s", "avg_speed_kmh", "sport_type_is_declared") } +
                mapOf("workout_id" to w["id"], "measured_kcal" to w["kcal"], "rest_kcal" to restKcal(a, w),
                    "already_calibrated" to a.observations.values.any { it["workout_id"] == w["id"] })
        },
        "preview_measured_kcal" to recent.sumOf { it.d("kcal")!! }.r(0),
        "preview_adjusted_kcal" to recent.sumOf { it.d("kcal")!! * calibrationFactor(types, global, it["sport_type"]) }.r(0),
        "reference_basis" to basis(a.referenceIncludesRest),
    )
}

/** Factor of a sport type: its own observations, else the overall factor, else 1. */
@Suppress("UNCHECKED_CAST")
private fun calibrationFactor(types: Any?, global: Any?, sport: Any?): Double =
    (types as List<Map<String, Any?>>).firstOrNull { it["sport_type"] == sport }?.d("factor") ?: global as Double? ?: 1.0

/** DayEnergyCalibrationTermDto of one workout, or null when no factor applies. */
private fun calibrationTerm(a: Account, w: Row, cal: Map<String, Any?>): Map<String, Any?>? {
    val raw = w.d("kcal")?.takeIf { cal["applies"] == true } ?: return null
    val f = calibrationFactor(cal["types"], cal["factor"], w["sport_type"])
    return mapOf(
        "key" to "workout:${w["id"]}", "raw_kcal" to raw, "calibrated_kcal" to (raw * f).r(0), "delta_kcal" to (raw * f - raw).r(0), "factor" to f,
        "factor_label" to factorLabel(f), "factor_source" to cal["factor_source"], "observations_count" to a.observations.size,
        "workout_id" to w["id"], "sport_type" to w["sport_type"], "sport_label" to w["sport_label"], "source" to w["source"],
    )
}

/** MergedActivityDto of one day, or null when the day has neither totals nor workouts. */
internal fun LifeTrackStubServer.activityDay(a: Account, day: LocalDate, zone: ZoneId): Map<String, Any?>? {
    val r = a.activityDays[day]
    val ws = a.workoutsOn(day, zone)
    if (r == null && ws.isEmpty()) return null
    val sessionsKcal = ws.sumOf { it.d("kcal").orZero() }
    val active = r?.d("active_kcal") ?: sessionsKcal
    val bmr = bmrNow(a)
    val cal = calibration(a)
    val terms = ws.mapNotNull { calibrationTerm(a, it, cal) }
    val delta = terms.sumOf { it.d("delta_kcal")!! }
    val energy = mapOf(
        "active_kcal" to active, "active_source" to if (r?.d("active_kcal") != null) "aggregate" else "sessions", "aggregate_active_kcal" to r?.get("active_kcal"),
        "sessions_active_kcal" to sessionsKcal, "sessions_counted" to ws.size, "sessions_without_window" to ws.count { it["window_active_kcal"] == null },
        "sessions" to ws.map {
            it.filterKeys { k -> k in setOf("started_at", "ended_at", "sport_type", "sport_label", "kcal", "window_active_kcal", "source") } +
                mapOf("workout_id" to it["id"], "contribution_kcal" to it["kcal"], "counted_kcal" to it.d("kcal").orZero())
        },
        "total_kcal_reported" to r?.get("total_kcal"), "total_kcal_accepted" to r?.get("total_kcal")?.let { true }, "bmr_kcal" to bmr,
        "tdee_kcal" to bmr?.let { (it + active).r(0) }, "tdee_method" to bmr?.let { "bmr_plus_active" },
        "calibration" to terms.takeIf { it.isNotEmpty() }?.let {
            mapOf(
                "factor" to (cal["factor"] ?: 1.0), "factor_label" to (cal["factor_label"] ?: ""), "factor_source" to cal["factor_source"],
                "active_kcal_uncalibrated" to active, "base_kcal" to (active - sessionsKcal).coerceAtLeast(0.0), "delta_kcal" to delta,
                "label" to "${if (delta >= 0) "+" else ""}${delta.toInt()} kcal", "observations_count" to a.observations.size, "terms" to it,
            )
        },
        "total_kcal_adjusted" to if (terms.isEmpty()) null else bmr?.let { (it + active + delta).r(0) },
    )
    return mapOf(
        "date" to day.toString(), "steps" to r?.get("steps"), "active_kcal" to active, "total_kcal" to r?.get("total_kcal"),
        "distance_m" to (r?.get("distance_m") ?: ws.mapNotNull { it.l("distance_m") }.takeIf { it.isNotEmpty() }?.sum()),
        "active_minutes" to (r?.get("active_minutes") ?: ws.takeIf { it.isNotEmpty() }?.let { l -> l.sumOf { workoutJson(it).l("duration_s")!! } / 60 }),
        "floors" to r?.get("floors"), "field_sources" to (r?.get("field_sources") ?: emptyMap<String, String>()), "energy" to energy,
    )
}

internal fun LifeTrackStubServer.activityRoutes() = router.run {
    post("/api/ingest/health") {
        val records = body.list("records").filterIsInstance<Map<String, Any?>>()
        if (records.size > 1000) fail(413, "too_many_records", "At most 1000 records per request.")
        val outcomes = HashMap<String, Int>()
        val errors = ArrayList<Map<String, Any?>>()
        records.forEachIndexed { index, rec ->
            val type = rec.s("type").orEmpty()
            if (type == "__lifetrack_connectivity_probe__") return@forEachIndexed
            try {
                outcomes.merge(server.ingest(user, type, rec.obj("data") ?: row(), rec.s("external_id")), 1, Int::plus)
            } catch (e: IllegalArgumentException) {
                errors += mapOf("index" to index, "type" to type, "message" to e.message)
            }
        }
        mapOf(
            "domain" to "health", "received" to records.size, "inserted" to (outcomes["inserted"] ?: 0), "updated" to (outcomes["updated"] ?: 0),
            "duplicates" to (outcomes["duplicate"] ?: 0), "errors" to errors,
        )
    }
    get("/api/health/activity/stale") {
        val window = query["window_days"]?.toIntOrNull()?.coerceIn(1, 60) ?: 7
        val days = today().minusDays(window - 1L).daysTo(today()).filter { d -> instant(user.activityDays[d]?.get("updated_at"))?.day(zone())?.isAfter(d) != true }
        mapOf("window_days" to window, "days" to days.map { mapOf("day" to it.toString()) })
    }
    get("/api/health/activity") {
        val from = date("from") ?: today()
        from.daysTo(date("to") ?: from).mapNotNull { server.activityDay(user, it, zone()) }
    }
    get("/api/health/workouts") {
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = query["page_size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        val all = user.workouts.values.filter { it["is_hidden"] != true }.sortedBy { instant(it["started_at"]) ?: Instant.EPOCH }
            .let { if (query["sort"] == "started_at") it else it.reversed() }
        mapOf("items" to all.drop((page - 1) * size).take(size).map(::workoutJson), "total" to all.size, "page" to page, "page_size" to size)
    }
    get("/api/health/workouts/implausible") {
        val from = date("from") ?: today().minusDays(30)
        val to = date("to") ?: today()
        user.workouts.values.filter { it.dayOf("started_at", zone())?.let { d -> !d.isBefore(from) && !d.isAfter(to) } == true }.mapNotNull { w ->
            val j = workoutJson(w)
            val mins = j.l("duration_s")!! / 60.0
            val kcal = w.d("kcal")
            if (mins < 10 || (kcal != null && kcal / mins >= 1.0)) return@mapNotNull null
            j + mapOf("kcal_per_min" to kcal?.let { (it / mins).r(2) }, "expected_min_kcal" to mins.r(0), "reason" to if (kcal == null) "missing_kcal" else "kcal_too_low")
        }
    }
    post("/api/health/workouts/reingest") {
        val records = body.list("records").filterIsInstance<Map<String, Any?>>()
        val results = records.mapIndexed { index, rec ->
            val data = rec.obj("data") ?: row()
            try {
                val outcome = server.ingest(user, "exercise_session", data, rec.s("external_id"))
                mapOf("index" to index, "outcome" to outcome, "workout_id" to user.ingested["exercise_session:${rec["external_id"] ?: data["start_time"]}"]?.first)
            } catch (e: IllegalArgumentException) {
                mapOf("index" to index, "outcome" to "error", "message" to e.message)
            }
        }
        fun count(o: String) = results.count { it["outcome"] == o }
        mapOf(
            "received" to records.size, "inserted" to count("inserted"), "updated" to count("updated"), "duplicates" to count("duplicate"),
            "errors" to results.filter { it["outcome"] == "error" }.map { it + ("type" to "exercise_session") }, "results" to results,
        )
    }
    get("/api/health/workouts/{id}") { server.workoutDetail(user, user.workouts[id()] ?: notFound("Workout")) }
    post("/api/health/workouts") {
        listOf("started_at", "ended_at", "sport_type").forEach { need(it) }
        val w = row("id" to server.nextId(), "source" to "manual", "sport_type_is_declared" to true)
        user.workouts[w.l("id")!!] = editWorkout(w, body)
        status = 201
        server.workoutDetail(user, w)
    }
    patch("/api/health/workouts/{id}") {
        val w = editWorkout(user.workouts[id()] ?: notFound("Workout"), body)
        if (body.containsKey("sport_type")) w["sport_type_is_declared"] = body.b("sport_type_is_declared") ?: true
        server.workoutDetail(user, w)
    }
    delete("/api/health/workouts/{id}") { user.workouts.remove(id()) ?: notFound("Workout"); Unit }
    get("/api/health/activity/steps-goal") { server.stepsGoal(user) }
    put("/api/health/activity/steps-goal") {
        user.stepsGoal = body.i("steps_goal")?.takeIf { it in 1000..50000 } ?: invalid("steps_goal must be 1000..50000")
        server.stepsGoal(user)
    }
    get("/api/health/activity/calibration") { server.calibration(user) }
    put("/api/health/activity/calibration") {
        if (!body.containsKey("manual_reference_kcal_per_100") || body.d("manual_reference_kcal_per_100")?.let { it <= 0 } == true) {
            invalid("manual_reference_kcal_per_100 must be positive or null")
        }
        user.manualFactorPer100 = body.d("manual_reference_kcal_per_100")
        server.calibration(user)
    }
    put("/api/health/activity/calibration/reference") {
        user.referenceIncludesRest = body.b("includes_rest")
        server.calibration(user)
    }
    put("/api/health/activity/calibration/observations/{id}") {
        val w = user.workouts[id()] ?: notFound("Workout")
        val ref = body.d("reference_kcal")?.takeIf { it > 0 } ?: invalid("reference_kcal must be positive")
        body.s("sport_type")?.let { w["sport_type"] = it; w["sport_type_is_declared"] = true }
        val o = user.observations.values.firstOrNull { it["workout_id"] == w["id"] }
            ?: row("id" to server.nextId(), "workout_id" to w["id"]).also { user.observations[it.l("id")!!] = it }
        o.putAll(mapOf("reference_kcal" to ref, "sport_type_at_capture" to w["sport_type"], "measured_kcal_at_capture" to w.d("kcal").orZero()))
        if (body.containsKey("reference_includes_rest")) o["reference_includes_rest"] = body["reference_includes_rest"] else o.remove("reference_includes_rest")
        server.calibration(user)
    }
    delete("/api/health/activity/calibration/observations/{id}") { user.observations.remove(id()) ?: notFound("Observation"); Unit }
}

private fun editWorkout(w: Row, body: Row): Row {
    w.merge(body, "started_at", "ended_at", "sport_type", "sport_label", "kcal", "distance_m", "avg_hr", "note")
    val start = instant(w["started_at"]) ?: invalid("started_at unreadable")
    if (instant(w["ended_at"])?.isBefore(start) != false) invalid("ended_at must follow started_at")
    return w
}

@Suppress("UNCHECKED_CAST")
private fun LifeTrackStubServer.workoutDetail(a: Account, w: Row): Map<String, Any?> {
    val cal = calibration(a)
    val obs = a.observations.values.firstOrNull { it["workout_id"] == w["id"] }
    return workoutJson(w) + mapOf(
        "calibration" to calibrationTerm(a, w, cal),
        "calibration_observation" to obs?.let { o -> (cal["observations"] as List<Map<String, Any?>>).first { it["id"] == o["id"] } },
    )
}

private fun LifeTrackStubServer.stepsGoal(a: Account): Map<String, Any?> {
    val from = today().minusDays(29)
    val steps = from.daysTo(today()).mapNotNull { a.activityDays[it]?.i("steps") }.sorted()
    return mapOf(
        "steps_goal" to a.stepsGoal, "default_steps_goal" to 8000, "min_steps_goal" to 1000, "max_steps_goal" to 50000,
        "observed" to mapOf(
            "from" to from.toString(), "to" to today().toString(), "window_days" to 30, "tracked_days" to steps.size,
            "avg_steps" to steps.takeIf { it.isNotEmpty() }?.average()?.toInt(), "median_steps" to steps.getOrNull(steps.size / 2),
            "days_goal_reached" to steps.count { it >= a.stepsGoal },
        ),
    )
}
