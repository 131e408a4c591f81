// A stand-in for the LifeTrack server, for tests and for running the app here: weigh-ins (with
// the day/previous-day comparison), tracking schedules, today's checklist with streaks, and body
// measurements.
package fr.sytavio.lifetrack.stubs

import java.time.LocalDate
import java.time.ZoneId

private val SITES = listOf(
    "neck_cm", "chest_cm", "waist_cm", "hips_cm", "biceps_left_cm", "biceps_right_cm", "thigh_left_cm", "thigh_right_cm",
    "calf_left_cm", "calf_right_cm",
)
private val SCHEDULE_KINDS = listOf("weigh_in", "workout", "food_log")

/** WeighInDto with its comparison: first of the day vs. the previous weighed day, later ones vs. the day's first. */
private fun weighInJson(a: Account, w: Row, zone: ZoneId): Map<String, Any?> {
    val all = a.weightRows()
    val day = w.dayOf("measured_at", zone)
    val sameDay = all.filter { it.dayOf("measured_at", zone) == day }
    val first = sameDay.firstOrNull()
    val isRef = first === w
    val ref = if (isRef) all.lastOrNull { it.dayOf("measured_at", zone)?.let { d -> day != null && d.isBefore(day) } == true } else first
    val kg = w.d("weight_kg")
    val delta = if (ref != null && kg != null) (kg - ref.d("weight_kg")!!).r(2) else null
    val basis = when { ref == null -> "first_ever"; isRef -> "previous_day"; else -> "day_reference" }
    return w + mapOf(
        "comparison" to if (day == null || kg == null) null else mapOf(
            "local_date" to day.toString(), "same_day_count" to sameDay.size, "is_day_reference" to isRef, "basis" to basis,
            "delta_kg" to delta, "reference_weight_kg" to ref?.get("weight_kg"), "reference_date" to ref?.dayOf("measured_at", zone)?.toString(),
            "label" to if (delta == null) "Première pesée" else "${if (delta >= 0) "+" else ""}${delta.toString().replace('.', ',')} kg",
        ),
    )
}

/** Page of the rows whose [key] instant falls in [from, to] (local days), newest first unless sort says otherwise. */
private fun Call.page(rows: Collection<Row>, key: String, json: (Row) -> Any?): Map<String, Any?> {
    val z = zone()
    val from = date("from")
    val to = date("to")
    val hits = rows.filter { r ->
        val d = r.dayOf(key, z) ?: return@filter false
        (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
    }.sortedBy { instant(it[key]) }.let { if (query["sort"] == key) it else it.reversed() }
    val size = query["page_size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
    val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    return mapOf("items" to hits.drop((page - 1) * size).take(size).map(json), "total" to hits.size, "page" to page, "page_size" to size)
}

/** What counts as done for a schedule kind on [day]. */
private fun LifeTrackStubServer.done(a: Account, kind: String, day: LocalDate, zone: ZoneId): Boolean = when (kind) {
    "weigh_in" -> a.weightRows().any { it.dayOf("measured_at", zone) == day }
    "workout" -> a.workoutsOn(day, zone).isNotEmpty() || a.completions.values.any { it["day"] == day.toString() }
    else -> a.dayEntries(day, zone).isNotEmpty()
}

private fun Account.schedule(kind: String): Row = schedules.getOrPut(kind) { row("kind" to kind, "weekdays" to emptyList<Int>(), "enabled" to false) }

private fun Row.plannedOn(day: LocalDate) = this["enabled"] == true && list("weekdays").any { (it as Number).toInt() == day.dayOfWeek.value }

internal fun LifeTrackStubServer.bodyRoutes() = router.run {
    get("/api/health/weights") { page(user.weighIns.values, "measured_at") { weighInJson(user, it, zone()) } }
    post("/api/health/weights") {
        if (instant(need("measured_at")) == null) invalid("measured_at illisible.")
        val w = row("id" to server.nextId(), "weight_kg" to null, "body_fat_pct" to null, "muscle_mass_kg" to null, "water_pct" to null, "note" to null, "source" to "manual")
            .merge(body, "measured_at", "weight_kg", "body_fat_pct", "muscle_mass_kg", "water_pct", "note")
        if (w.d("weight_kg")?.let { it in 20.0..400.0 } == false) invalid("Poids hors limites.")
        user.weighIns[w.l("id")!!] = w
        status = 201
        weighInJson(user, w, zone())
    }
    patch("/api/health/weights/{id}") {
        val w = user.weighIns[id()] ?: notFound("Pesée")
        w.merge(body, "measured_at", "weight_kg", "body_fat_pct", "muscle_mass_kg", "water_pct", "note")
        weighInJson(user, w, zone())
    }
    delete("/api/health/weights/{id}") { user.weighIns.remove(id()) ?: notFound("Pesée"); Unit }
    get("/api/health/schedules") { SCHEDULE_KINDS.map { user.schedule(it) } }
    put("/api/health/schedules/{kind}") {
        val kind = params.getValue("kind").takeIf { it in SCHEDULE_KINDS } ?: notFound("Planning")
        val days = body.list("weekdays").map { (it as Number).toInt() }
        if (days.any { it !in 1..7 }) invalid("Jours entre 1 et 7.")
        user.schedule(kind).apply { this["weekdays"] = days.distinct().sorted(); this["enabled"] = body.b("enabled") ?: false }
    }
    get("/api/health/today") {
        val z = zone()
        val today = today()
        mapOf(
            "date" to today.toString(),
            "items" to SCHEDULE_KINDS.map { k ->
                mapOf(
                    "kind" to k, "planned" to user.schedule(k).plannedOn(today), "done" to server.done(user, k, today, z),
                    "value" to when (k) {
                        "weigh_in" -> user.weightRows().lastOrNull { it.dayOf("measured_at", z) == today }?.get("weight_kg")
                        "food_log" -> user.dayEntries(today, z).sumOf { it.d("kcal").orZero() }.r(0)
                        else -> user.workoutsOn(today, z).size.toDouble()
                    },
                )
            },
            "streaks" to SCHEDULE_KINDS.associateWith { k ->
                val s = user.schedule(k)
                var current = 0; var best = 0; var run = 0; var open = true
                for (d in today.minusDays(365).daysTo(today).reversed()) {
                    if (!s.plannedOn(d)) continue
                    val ok = server.done(user, k, d, z)
                    if (ok) { run++; best = maxOf(best, run) } else run = 0
                    if (open) { if (ok) current++ else if (d != today) open = false }
                }
                mapOf("current" to current, "best" to best)
            },
        )
    }
    get("/api/health/measurements") { page(user.measurements.values, "measured_at") { it } }
    post("/api/health/measurements") {
        if (instant(need("measured_at")) == null) invalid("measured_at illisible.")
        if (SITES.none { body.d(it) != null }) invalid("Au moins une mesure.")
        val m = row("id" to server.nextId()).apply { SITES.forEach { put(it, null) } }
            .merge(body, "measured_at", "note", *SITES.toTypedArray()).apply { put("source", "manual") }
        user.measurements[m.l("id")!!] = m
        status = 201
        m
    }
    patch("/api/health/measurements/{id}") {
        (user.measurements[id()] ?: notFound("Mesure")).merge(body, "measured_at", "note", *SITES.toTypedArray())
    }
    delete("/api/health/measurements/{id}") { user.measurements.remove(id()) ?: notFound("Mesure"); Unit }
    get("/api/health/measurements/stats") {
        val z = zone()
        val to = date("to") ?: today()
        val from = date("from") ?: to.minusDays(90)
        val rows = user.measurements.values.filter { it.dayOf("measured_at", z)?.let { d -> !d.isBefore(from) && !d.isAfter(to) } == true }
            .sortedBy { instant(it["measured_at"]) }
        val p = user.profile
        val h = p?.d("height_cm")
        val navy = rows.mapNotNull { m ->
            val neck = m.d("neck_cm"); val waist = m.d("waist_cm"); val hips = m.d("hips_cm")
            val pct = when {
                h == null || neck == null || waist == null -> null
                p["sex"] == "female" && hips != null && waist + hips > neck ->
                    495 / (1.29579 - 0.35004 * Math.log10(waist + hips - neck) + 0.22100 * Math.log10(h)) - 450
                p["sex"] != "female" && waist > neck -> 495 / (1.0324 - 0.19077 * Math.log10(waist - neck) + 0.15456 * Math.log10(h)) - 450
                else -> null
            }
            pct?.let { m.dayOf("measured_at", z)!! to it.r(1) }
        }
        mapOf(
            "from" to from.toString(), "to" to to.toString(), "unit" to "cm",
            "series" to SITES.mapNotNull { s ->
                rows.mapNotNull { m -> m.d(s)?.let { m.dayOf("measured_at", z)!! to it } }.takeIf { it.isNotEmpty() }?.let { series(s, it) }
            } + listOfNotNull(navy.takeIf { it.isNotEmpty() }?.let { series("body_fat_navy_pct", it) }),
            "meta" to mapOf("count" to rows.size),
        )
    }
}
