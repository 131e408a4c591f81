// A stand-in for the LifeTrack server, for tests and for running the app here: the live training
// session (start/resume/replace with a 409 conflict, sets, finish into completions, abandon), the
// planning screen (next and upcoming sessions from the active plans, availability, reminder
// settings) and the reminder schedule with acknowledgements.
package fr.sytavio.lifetrack.stubs

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

private const val REST_S = 90
private val SET_FIELDS = arrayOf("reps", "duration_s", "weight_kg", "speed_kmh", "reps_other_side", "level", "note")

@Suppress("UNCHECKED_CAST")
private fun Row.sets(): MutableList<Row> = getOrPut("sets") { ArrayList<Row>() } as MutableList<Row>

private fun setJson(set: Row, index: Int, exerciseId: Any?): Map<String, Any?> {
    val reps = set.i("reps")
    val total = reps?.plus(set.i("reps_other_side") ?: 0)
    val w = set.d("weight_kg")
    return set + mapOf(
        "index" to index, "exercise_id" to exerciseId, "is_unilateral" to (set["reps_other_side"] != null), "total_reps" to total,
        "load_per_rep_kg" to w, "volume_kg" to if (w != null && total != null) (w * total).r(1) else null,
        "text" to listOfNotNull(reps?.let { "$it×" }, set["duration_s"]?.let { "$it s" }, w?.let { "$it kg" }, set["level"]).joinToString(" "),
    )
}

private fun LifeTrackStubServer.liveJson(a: Account, live: Row): Map<String, Any?> {
    val s = a.sessions[live.l("session_id")]
    val minimal = live["mode"] == "minimal"
    val sets = live.sets()
    val items = s?.items().orEmpty().sortedBy { it.i("position") }.map { item ->
        val ex = a.exercises[item.l("exercise_id")]
        val mine = sets.filter { it["session_item_id"] == item["id"] }
        val target = if (minimal) 1 else item.i("target_sets")
        val last = a.liveHistory.lastOrNull { h -> h["state"] == "finished" && h.sets().any { it["exercise_id"] == item["exercise_id"] } }
        val lastSets = last?.sets()?.filter { it["exercise_id"] == item["exercise_id"] }.orEmpty()
        val prev = mine.lastOrNull() ?: lastSets.lastOrNull() ?: row("weight_kg" to item["target_weight_kg"], "reps" to item["target_reps"], "duration_s" to item["target_duration_s"])
        val complete = target != null && mine.size >= target
        mapOf(
            "session_item_id" to item["id"], "position" to item["position"], "exercise_id" to item["exercise_id"], "exercise_name" to ex?.get("name"),
            "effective_picto" to exerciseJson(ex)?.get("effective_picto"), "muscles" to ex?.get("muscles"), "execution_steps" to ex?.get("execution_steps"),
            "common_mistake" to ex?.get("common_mistake"), "youtube_query" to ex?.get("youtube_query"), "notes" to item["notes"],
            "target" to mapOf(
                "sets" to target, "reps" to item["target_reps"], "rep_unit" to "repetitions", "weight_kg" to item["target_weight_kg"],
                "duration_s" to item["target_duration_s"], "distance_m" to item["target_distance_m"], "rest_s" to REST_S,
            ),
            "sets" to mine.mapIndexed { i, it -> setJson(it, i + 1, item["exercise_id"]) }, "sets_done" to mine.size,
            "sets_remaining" to target?.let { maxOf(0, it - mine.size) }, "is_complete" to complete,
            "volume_kg" to mine.sumOf { it.d("weight_kg").orZero() * (it.i("reps") ?: 0) }.takeIf { it > 0 },
            "prefill" to prev.filterKeys { it in setOf("weight_kg", "reps", "duration_s", "speed_kmh", "level") } +
                ("source" to when { mine.isNotEmpty() -> "previous_set"; lastSets.isNotEmpty() -> "last_time"; else -> "target" }),
            "last_time" to last?.let { h ->
                mapOf(
                    "day" to h["day"], "days_ago" to java.time.temporal.ChronoUnit.DAYS.between(date(h["day"]), today()), "source" to "live",
                    "sets" to lastSets.size, "total_reps" to lastSets.sumOf { it.i("reps") ?: 0 }, "best_weight_kg" to lastSets.mapNotNull { it.d("weight_kg") }.maxOrNull(),
                )
            },
        )
    }
    val ids = items.map { it["session_item_id"] }.toSet()
    val lastSet = sets.maxByOrNull { instant(it["posted_at"]) ?: java.time.Instant.EPOCH }
    val started = instant(live["started_at"])!!
    val end = instant(live["ended_at"]) ?: now()
    val since = lastSet?.let { Duration.between(instant(it["posted_at"]), now()).seconds }
    val state = live.s("state") ?: "active"
    return mapOf(
        "id" to live["id"], "state" to state, "state_label" to mapOf("active" to "En cours", "finished" to "Terminée", "abandoned" to "Abandonnée")[state],
        "mode" to live["mode"], "mode_label" to if (minimal) "Séance minimale" else "Séance complète", "minimal_rule" to if (minimal) "Une série par exercice" else null,
        "day" to live["day"], "session_id" to live["session_id"], "session_name" to (s?.get("name") ?: ""), "plan_id" to live["plan_id"],
        "plan_name" to live["plan_name"], "started_at" to live["started_at"], "ended_at" to live["ended_at"],
        "duration_s" to Duration.between(started, end).seconds, "sets_count" to sets.size, "note" to s?.get("notes"),
        "current_item_id" to items.firstOrNull { it["is_complete"] != true }?.get("session_item_id"), "is_complete" to items.all { it["is_complete"] == true },
        "sets_done" to sets.size, "sets_planned" to items.mapNotNull { (it["target"] as Map<*, *>)["sets"] as Int? }.takeIf { it.isNotEmpty() }?.sum(),
        "exercises_done" to items.count { it["is_complete"] == true }, "exercises_total" to items.size,
        "volume_kg" to items.sumOf { (it["volume_kg"] as Double?).orZero() }.takeIf { it > 0 },
        "rest" to mapOf(
            "last_set_id" to lastSet?.get("id"), "last_set_at" to lastSet?.get("posted_at"), "since_s" to since,
            "target_s" to REST_S,
        ),
        "items" to items,
        "unlinked_sets" to sets.filter { it["session_item_id"] !in ids }.mapIndexed { i, it -> setJson(it, i + 1, it["exercise_id"]) },
    )
}

private fun LifeTrackStubServer.screen(a: Account, zone: ZoneId) = mapOf(
    "tz" to zone.id, "now" to now().toString(), "session" to a.live?.let { liveJson(a, it) },
    "filed" to a.liveHistory.lastOrNull()?.let { liveJson(a, it).filterKeys { k -> k !in setOf("items", "rest", "unlinked_sets") } },
)

/** One planned session on one day (OccasionDto). */
private fun LifeTrackStubServer.occasions(a: Account, from: LocalDate, to: LocalDate): List<Map<String, Any?>> = from.daysTo(to).flatMap { d ->
    a.activePlans(d).flatMap { p -> p.items().filter { it.i("weekday") == d.weekday0() }.map { p to it } }.mapNotNull { (p, e) ->
        val s = a.sessions[e.l("session_id")] ?: return@mapNotNull null
        mapOf(
            "date" to d.toString(), "weekday" to d.weekday0(), "weekday_label" to WEEKDAY_NAMES[d.weekday0()], "session_id" to s["id"],
            "session_name" to s["name"], "program_ref" to p["name"], "session_kind" to null, "session_note" to s["notes"],
            "from_declared_day" to true, "in_progress" to (a.live?.let { it["session_id"] == s["id"] && it["day"] == d.toString() } == true),
        )
    }.distinctBy { it["session_id"] }
}

private fun LifeTrackStubServer.reminderSchedule(a: Account, zone: ZoneId, from: LocalDate, to: LocalDate): Map<String, Any?> {
    val settings = a.reminders
    val time = (settings["time"] as? String)?.let { runCatching { LocalTime.parse(it) }.getOrNull() }
    val lead = settings.i("lead_days") ?: 0
    val kind = if (lead == 0) "session_day" else "day_before"
    val items = if (settings["enabled"] != true || time == null) emptyList() else occasions(a, from, to).map { o ->
        val day = date(o["date"])!!
        val at = day.minusDays(lead.toLong()).atTime(time).atZone(zone).toInstant()
        val key = "$kind|$day|${o["session_id"]}"
        val delivered = a.acks[key]
        mapOf(
            "kind" to kind, "kind_label" to if (lead == 0) "Le jour même" else "La veille", "scheduled_for" to at.toString(),
            "fires_on" to day.minusDays(lead.toLong()).toString(), "local_time" to time.toString(), "effective_local_time" to time.toString(),
            "shifted_minutes" to 0, "date" to day.toString(), "session_id" to o["session_id"], "session_name" to o["session_name"],
            "title" to "Séance : ${o["session_name"]}", "body" to "Prévue ${o["weekday_label"]} $day.", "delivered" to (delivered != null),
            "delivered_at" to delivered, "due" to (delivered == null && !at.isAfter(now())),
        )
    }
    val s = settings + mapOf(
        "kind" to kind, "kind_label" to if (lead == 0) "Le jour même" else "La veille",
        "next_at" to items.firstOrNull { instant(it["scheduled_for"])!!.isAfter(now()) }?.get("scheduled_for"), "note" to "",
    )
    return mapOf(
        "tz" to zone.id, "now" to now().toString(), "from" to from.toString(), "to" to to.toString(), "enabled" to (settings["enabled"] == true),
        "settings" to s, "items" to items, "due_count" to items.count { it["due"] == true }, "note" to "",
    )
}

private fun LifeTrackStubServer.planning(a: Account, zone: ZoneId): Map<String, Any?> {
    val today = today(zone)
    val upcoming = occasions(a, today, today.plusDays(13))
    val planDays = a.activePlans(today).flatMap { p -> p.items().mapNotNull { it.i("weekday") } }.distinct().sorted()
    val days = a.availability ?: planDays
    val next = upcoming.firstOrNull { o ->
        val d = date(o["date"])!!
        @Suppress("UNCHECKED_CAST")
        (a.dayPlan(d)["items"] as List<Map<String, Any?>>).any { it["session_id"] == o["session_id"] && it["done"] != true }
    }
    val plan = a.activePlans(today).firstOrNull()
    val lastLive = a.liveHistory.lastOrNull { it["state"] == "finished" }
    val lastDone = a.completions.values.maxByOrNull { it.s("day").orEmpty() }
    val last = when {
        lastLive != null && (lastDone == null || lastLive.s("day")!! >= lastDone.s("day")!!) ->
            mapOf("date" to lastLive["day"], "session_id" to lastLive["session_id"], "session_name" to a.sessions[lastLive.l("session_id")]?.get("name"))
        lastDone != null -> a.sessionItem(lastDone.l("session_item_id") ?: -1)?.first.let { s -> mapOf("date" to lastDone["day"], "session_id" to s?.get("id"), "session_name" to s?.get("name")) }
        else -> null
    }
    return mapOf(
        "tz" to zone.id, "now" to now().toString(), "today" to today.toString(),
        "availability" to mapOf(
            "weekdays" to days, "labels" to days.map { WEEKDAY_NAMES[it] },
            "source" to when { a.availability != null -> "manual"; planDays.isNotEmpty() -> "programme"; else -> "none" }, "note" to "",
        ),
        "program" to plan?.let { mapOf("plan_id" to it["id"], "name" to it["name"], "weekly_sessions" to it.items().size) },
        "next" to next?.let { it + mapOf("reason" to "Prochaine séance du programme.", "is_today" to (it["date"] == today.toString())) },
        "upcoming" to upcoming, "last_session" to last,
        "minimal" to mapOf("available" to true, "rule" to "Une série par exercice", "source" to "default", "mode" to "minimal", "mode_label" to "Séance minimale"),
        "reminders" to reminderSchedule(a, zone, today, today.plusDays(13))["settings"],
    )
}

internal fun LifeTrackStubServer.liveRoutes() = router.run {
    fun Call.active(): Row = user.live ?: fail(404, "no_live_session", "Aucune séance en cours.")
    fun Call.close(state: String): Map<String, Any?> {
        val live = active()
        val day = date(live["day"])!!
        val completions = ArrayList<Map<String, Any?>>()
        if (state == "finished") {
            live.sets().filter { it["session_item_id"] != null }.groupBy { it["session_item_id"] }.forEach { (itemId, sets) ->
                val (_, item) = user.sessionItem((itemId as Number).toLong()) ?: return@forEach
                val old = user.completionOn(day, itemId)
                val c = old ?: row("id" to server.nextId(), "day" to day.toString(), "session_item_id" to itemId, "exercise_id" to item["exercise_id"],
                    "exercise_name" to user.exercises[item.l("exercise_id")]?.get("name"), "workout_id" to null, "distance_m" to null, "note" to null)
                c.putAll(mapOf(
                    "origin" to "live", "completed_at" to server.now().toString(), "sets" to sets.size,
                    "reps" to sets.mapNotNull { it.i("reps") }.takeIf { it.isNotEmpty() }?.let { it.sum() / it.size },
                    "weight_kg" to sets.mapNotNull { it.d("weight_kg") }.maxOrNull(), "duration_s" to sets.sumOf { it.i("duration_s") ?: 0 }.takeIf { it > 0 },
                ))
                user.completions[c.l("id")!!] = c
                completions += mapOf(
                    "session_item_id" to itemId, "exercise_id" to item["exercise_id"], "exercise_name" to c["exercise_name"], "completion_id" to c["id"],
                    "created" to (old == null), "sets" to sets.size, "reps" to c["reps"], "weight_kg" to c["weight_kg"], "duration_s" to c["duration_s"],
                    "volume_kg" to sets.sumOf { it.d("weight_kg").orZero() * (it.i("reps") ?: 0) }.takeIf { it > 0 },
                )
            }
        }
        live["state"] = state
        live["ended_at"] = server.now().toString()
        user.liveHistory += live
        user.live = null
        return mapOf(
            "session" to server.liveJson(user, live), "completions" to completions, "created_count" to completions.count { it["created"] == true },
            "updated_count" to completions.count { it["created"] == false }, "unlinked_sets" to live.sets().count { it["session_item_id"] == null },
        )
    }

    get("/api/training/live") { server.screen(user, zone()) }
    put("/api/training/live") {
        val sid = body.l("session_id") ?: invalid("session_id requis.")
        val s = user.sessions[sid] ?: notFound("Séance")
        val cur = user.live
        val mode = body.s("mode")?.takeIf { it in listOf("full", "minimal") } ?: "full"
        if (cur != null && body.b("replace") != true) {
            if (cur["session_id"] == sid) {
                cur["mode"] = mode
                return@put server.screen(user, zone())
            }
            fail(409, "live_session_busy", "Une séance est déjà en cours.", mapOf(
                "live_session_id" to cur["id"], "session_id" to cur["session_id"], "session_name" to user.sessions[cur.l("session_id")]?.get("name"),
                "day" to cur["day"], "sets_count" to cur.sets().size,
            ))
        }
        if (cur != null) close("abandoned")
        val today = today()
        val plan = user.activePlans(today).firstOrNull { p -> p.items().any { it["session_id"] == sid } }
        user.live = row(
            "id" to server.nextId(), "state" to "active", "mode" to mode, "session_id" to s["id"], "day" to today.toString(),
            "started_at" to server.now().toString(), "ended_at" to null, "plan_id" to plan?.get("id"), "plan_name" to plan?.get("name"),
        )
        server.screen(user, zone())
    }
    post("/api/training/live/sets") {
        val live = active()
        val itemId = body.l("session_item_id")
        if (itemId != null && user.sessionItem(itemId)?.first?.get("id") != live["session_id"]) fail(422, "unknown_item", "Exercice hors de la séance.")
        if (body["reps"] == null && body["duration_s"] == null) invalid("Répétitions ou durée requises.")
        live.sets() += row(
            "id" to server.nextId(), "session_item_id" to itemId, "exercise_id" to user.sessionItem(itemId ?: -1)?.second?.get("exercise_id"),
            "posted_at" to server.now().toString(),
        ).merge(body, *SET_FIELDS)
        status = 201
        server.screen(user, zone())
    }
    patch("/api/training/live/sets/{id}") {
        (active().sets().firstOrNull { it["id"] == id() } ?: notFound("Série")).merge(body, *SET_FIELDS)
        server.screen(user, zone())
    }
    delete("/api/training/live/sets/{id}") {
        if (!active().sets().removeAll { it["id"] == id() }) notFound("Série")
    }
    post("/api/training/live/finish") { close("finished") }
    post("/api/training/live/abandon") { close("abandoned") }
    get("/api/training/planning") { server.planning(user, zone()) }
    put("/api/training/planning/availability") {
        val days = body.list("weekdays").map { (it as Number).toInt() }
        if (days.any { it !in 0..6 }) invalid("Jours entre 0 et 6.")
        user.availability = days.distinct().sorted()
        server.planning(user, zone())
    }
    put("/api/training/planning/reminders") {
        val time = body.s("time")
        if (time != null && runCatching { LocalTime.parse(time) }.isFailure) invalid("Heure illisible : $time")
        if (body["enabled"] == true && time == null) invalid("Une heure est requise pour activer les rappels.")
        user.reminders = row("enabled" to (body.b("enabled") ?: false), "time" to time, "lead_days" to (body.i("lead_days") ?: 0).coerceIn(0, 1))
        server.planning(user, zone())
    }
    get("/api/training/reminders") {
        val from = date("from") ?: today()
        server.reminderSchedule(user, zone(), from, date("to") ?: from.plusDays(13))
    }
    post("/api/training/reminders/ack") {
        val key = "${body["kind"]}|${body["date"]}|${body["session_id"]}"
        user.acks[key] = server.now().toString()
        mapOf("acknowledged" to true, "delivered_at" to user.acks[key])
    }
}
