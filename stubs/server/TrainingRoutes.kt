// A stand-in for the LifeTrack server, for tests and for running the app here: the training
// catalogue (exercises, sessions and their items, weekly plans), the day and window plans computed
// from the active plans, ticks and completions, matching against stored workouts, activity and
// per-exercise statistics, equipment and the vocabulary.
package fr.sytavio.lifetrack.stubs

import java.time.LocalDate

private val EQUIPMENT_MEASURE = mapOf(
    "poids_du_corps" to "aucune", "halteres" to "charge", "haltere" to "charge", "kettlebell" to "charge", "barre" to "charge",
    "machine" to "charge", "elastique" to "niveaux", "support" to "niveaux", "tapis_de_course" to "vitesse",
)
private val ITEM_FIELDS = arrayOf("exercise_id", "position", "target_sets", "target_reps", "target_weight_kg", "target_duration_s", "target_distance_m", "notes")
private val COMPLETION_FIELDS = arrayOf("sets", "reps", "weight_kg", "duration_s", "distance_m", "note")
internal val WEEKDAY_NAMES = listOf("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche")

internal fun exerciseJson(e: Row?): Map<String, Any?>? = e?.let {
    val slug = java.text.Normalizer.normalize((it.s("slug") ?: it.s("name")).orEmpty().lowercase(), java.text.Normalizer.Form.NFD)
    it + ("effective_picto" to slug.replace(Regex("\\p{M}+"), "").replace(Regex("[^a-z0-9]+"), "_").trim('_'))
}

@Suppress("UNCHECKED_CAST")
internal fun Row.items(): MutableList<Row> = getOrPut("items") { ArrayList<Row>() } as MutableList<Row>

internal fun Account.sessionItem(id: Long): Pair<Row, Row>? =
    sessions.values.firstNotNullOfOrNull { s -> s.items().firstOrNull { it["id"] == id }?.let { s to it } }

internal fun Account.sessionJson(s: Row): Map<String, Any?> =
    s + mapOf("items" to s.items().sortedBy { it.i("position") }.map { it + mapOf("exercise" to exerciseJson(exercises[it.l("exercise_id")])) })

private fun Account.planJson(p: Row): Map<String, Any?> = p + mapOf(
    "entries" to p.items().sortedWith(compareBy({ it.i("weekday") }, { it.i("position") })).map { e ->
        e + mapOf("session" to sessions[e.l("session_id")]?.let { mapOf("id" to it["id"], "name" to it["name"], "is_archived" to it["is_archived"]) })
    },
)

internal fun Account.activePlans(d: LocalDate): List<Row> = plans.values.filter { p ->
    date(p["starts_on"])?.isAfter(d) == false && (date(p["ends_on"])?.isBefore(d) != true)
}.sortedBy { it.s("starts_on") }

internal fun Account.completionOn(d: LocalDate, itemId: Any?): Row? =
    completions.values.firstOrNull { it["day"] == d.toString() && it["session_item_id"] == itemId }

/** DayPlanDto of [d]: the sessions the active plans put on its weekday, item by item, with completions. */
internal fun Account.dayPlan(d: LocalDate): Map<String, Any?> {
    val active = activePlans(d)
    val items = ArrayList<Map<String, Any?>>()
    for (p in active) for (e in p.items().filter { it.i("weekday") == d.weekday0() }.sortedBy { it.i("position") }) {
        val s = sessions[e.l("session_id")] ?: continue
        for (it in s.items().sortedBy { it.i("position") }) {
            val ex = exercises[it.l("exercise_id")]
            val c = completionOn(d, it["id"])
            val w = workouts[c?.l("workout_id")]
            items += it.filterKeys { k -> k != "id" && k != "position" } + mapOf(
                "session_item_id" to it["id"], "session_id" to s["id"], "session_name" to s["name"], "plan_id" to p["id"],
                "plan_name" to p["name"], "order" to items.size, "exercise_name" to ex?.get("name"), "sport_types" to (ex?.get("sport_types") ?: emptyList<String>()),
                "done" to (c != null), "completion" to c,
                "workout" to w?.let { workoutJson(it).filterKeys { k -> k in setOf("id", "sport_type", "started_at", "duration_s", "kcal", "distance_m", "avg_hr") } },
            )
        }
    }
    val done = items.count { it["done"] == true }
    return mapOf(
        "date" to d.toString(),
        "status" to when { items.isEmpty() -> if (active.isEmpty()) "none" else "rest"; done == items.size -> "done"; done > 0 -> "partial"; else -> "planned" },
        "planned_count" to items.size, "done_count" to done,
        "sessions" to items.groupBy { it["session_id"] }.map { (id, list) ->
            mapOf("session_id" to id, "name" to list.first()["session_name"], "planned_count" to list.size, "done_count" to list.count { it["done"] == true })
        },
        "items" to items,
        "plans" to active.map { mapOf("id" to it["id"], "name" to it["name"], "starts_on" to it["starts_on"], "ends_on" to it["ends_on"]) },
    )
}

private fun equipmentJson(e: Row): Map<String, Any?> {
    val loads = e.obj("loads") ?: row()
    val weights: List<Double> = when {
        loads["weights_kg"] != null -> loads.list("weights_kg").map { (it as Number).toDouble() }
        loads.d("min_kg") != null && loads.d("max_kg") != null && loads.d("step_kg")?.let { it > 0 } == true ->
            generateSequence(loads.d("min_kg")!!) { it + loads.d("step_kg")!! }.takeWhile { it <= loads.d("max_kg")!! + 1e-9 }.take(500).map { it.r(2) }.toList()
        loads.d("bar_kg") != null -> {
            var sums = setOf(0.0)
            for (p in loads.list("plates")) {
                @Suppress("UNCHECKED_CAST") val plate = p as Row
                sums = sums.flatMap { s -> (0..(plate.i("pairs") ?: 1)).map { k -> s + 2 * k * plate.d("kg")!! } }.toSet()
            }
            sums.map { (it + loads.d("bar_kg")!!).r(2) }
        }
        else -> emptyList()
    }
    val speeds = if (loads.d("speed_step_kmh")?.let { it > 0 } == true && loads.d("speed_min_kmh") != null && loads.d("speed_max_kmh") != null) {
        generateSequence(loads.d("speed_min_kmh")!!) { it + loads.d("speed_step_kmh")!! }.takeWhile { it <= loads.d("speed_max_kmh")!! + 1e-9 }.take(500).map { it.r(1) }.toList()
    } else emptyList()
    val measure = EQUIPMENT_MEASURE[e.s("kind")] ?: "aucune"
    return e + mapOf(
        "available_loads_kg" to weights.distinct().sorted(), "available_levels" to loads.list("levels"), "load_unit" to if (measure == "charge") "kg" else "", "measure" to measure,
        "measure_label" to mapOf("charge" to "Charge", "niveaux" to "Niveaux", "vitesse" to "Vitesse", "aucune" to "Aucune")[measure],
        "available_speeds_kmh" to speeds, "speed_unit" to if (speeds.isNotEmpty()) "km/h" else null,
    )
}

internal fun LifeTrackStubServer.trainingRoutes() = router.run {
    fun Call.pageOf(rows: Collection<Row>, sortKey: String, json: (Row) -> Any?): Map<String, Any?> {
        val sorted = rows.filter { flag("include_archived") || it["is_archived"] != true || sortKey == "starts_on" }
            .sortedBy { it[sortKey]?.toString()?.lowercase() }
        val size = query["page_size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        return mapOf("items" to sorted.take(size).map(json), "total" to sorted.size)
    }
    fun Call.exerciseOf(id: Long?) = user.exercises[id] ?: fail(422, "unknown_exercise", "Exercice inconnu : $id")
    fun Call.sessionOf() = user.sessions[id()] ?: notFound("Séance")
    fun Call.planOf() = user.plans[id()] ?: notFound("Programme")
    fun Call.newItem(s: Row): Row {
        exerciseOf(body.l("exercise_id") ?: (need("exercise_id") as Number).toLong())
        return row("id" to server.nextId(), "position" to s.items().size).merge(body, *ITEM_FIELDS)
    }

    get("/api/training/exercises") { pageOf(user.exercises.values, "name", ::exerciseJson) }
    post("/api/training/exercises") {
        val name = (need("name") as String).trim().ifEmpty { invalid("Nom requis.") }
        val id = server.nextId()
        val e = row(
            "id" to id, "name" to name, "category" to "other", "muscle_group" to null, "unit" to "reps", "sport_types" to emptyList<String>(),
            "notes" to null, "is_archived" to false, "slug" to null, "muscles" to emptyList<String>(), "execution_steps" to emptyList<String>(),
            "common_mistake" to null, "youtube_query" to name,
        ).merge(body, "category", "muscle_group", "unit", "sport_types", "notes", "is_archived")
        user.exercises[id] = e
        status = 201
        exerciseJson(e)
    }
    patch("/api/training/exercises/{id}") {
        val e = user.exercises[id()] ?: notFound("Exercice")
        exerciseJson(e.merge(body, "name", "category", "muscle_group", "unit", "sport_types", "notes", "is_archived"))
    }
    delete("/api/training/exercises/{id}") {
        val id = id()
        user.exercises[id] ?: notFound("Exercice")
        if (user.sessions.values.any { s -> s.items().any { it["exercise_id"] == id } }) {
            fail(409, "exercise_in_use", "Exercice utilisé par une séance : archive-le plutôt.")
        }
        user.exercises.remove(id)
        Unit
    }
    get("/api/training/sessions") { pageOf(user.sessions.values, "name") { user.sessionJson(it) } }
    post("/api/training/sessions") {
        val name = (need("name") as String).trim().ifEmpty { invalid("Nom requis.") }
        val s = row("id" to server.nextId(), "name" to name, "notes" to body["notes"], "is_archived" to false)
        body.list("items").forEachIndexed { i, raw ->
            @Suppress("UNCHECKED_CAST") val src = raw as Row
            exerciseOf(src.l("exercise_id"))
            s.items() += row("id" to server.nextId(), "position" to i).merge(src, *ITEM_FIELDS)
        }
        user.sessions[s.l("id")!!] = s
        status = 201
        user.sessionJson(s)
    }
    patch("/api/training/sessions/{id}") {
        val s = sessionOf()
        body.s("name")?.trim()?.let { if (it.isEmpty()) invalid("Nom requis.") }
        user.sessionJson(s.merge(body, "name", "notes", "is_archived"))
    }
    delete("/api/training/sessions/{id}") {
        val s = sessionOf()
        user.plans.values.forEach { p -> p.items().removeAll { it["session_id"] == s["id"] } }
        user.sessions.remove(s.l("id"))
        Unit
    }
    post("/api/training/sessions/{id}/items") {
        val s = sessionOf()
        val item = newItem(s)
        s.items() += item
        status = 201
        item + mapOf("exercise" to exerciseJson(user.exercises[item.l("exercise_id")]))
    }
    patch("/api/training/sessions/{id}/items/{item}") {
        val item = sessionOf().items().firstOrNull { it["id"] == id("item") } ?: notFound("Exercice de séance")
        body.l("exercise_id")?.let { exerciseOf(it) }
        item.merge(body, *ITEM_FIELDS) + mapOf("exercise" to exerciseJson(user.exercises[item.l("exercise_id")]))
    }
    delete("/api/training/sessions/{id}/items/{item}") {
        if (!sessionOf().items().removeAll { it["id"] == id("item") }) notFound("Exercice de séance")
    }
    put("/api/training/sessions/{id}/items/order") {
        val s = sessionOf()
        body.list("item_ids").forEachIndexed { i, raw ->
            (s.items().firstOrNull { it["id"] == (raw as Number).toLong() } ?: fail(422, "unknown_item", "Exercice de séance inconnu : $raw"))["position"] = i
        }
        user.sessionJson(s)
    }
    get("/api/training/plans") { pageOf(user.plans.values, "starts_on") { user.planJson(it) } }
    post("/api/training/plans") {
        val name = (need("name") as String).trim().ifEmpty { invalid("Nom requis.") }
        val start = date(need("starts_on")) ?: invalid("starts_on illisible.")
        val p = row("id" to server.nextId(), "name" to name, "starts_on" to start.toString(), "ends_on" to body["ends_on"], "notes" to body["notes"])
        body.list("entries").forEach { raw ->
            @Suppress("UNCHECKED_CAST") val e = raw as Row
            user.sessions[e.l("session_id")] ?: fail(422, "unknown_session", "Séance inconnue : ${e["session_id"]}")
            p.items() += row("id" to server.nextId(), "weekday" to e.i("weekday"), "session_id" to e.l("session_id"), "position" to (e.i("position") ?: 0), "weekday_declared" to true)
        }
        body.l("supersede_plan_id")?.let { user.plans[it]?.set("ends_on", start.minusDays(1).toString()) }
        user.plans[p.l("id")!!] = p
        status = 201
        user.planJson(p)
    }
    patch("/api/training/plans/{id}") {
        val p = planOf()
        body.s("name")?.trim()?.let { if (it.isEmpty()) invalid("Nom requis.") }
        user.planJson(p.merge(body, "name", "starts_on", "ends_on", "notes"))
    }
    delete("/api/training/plans/{id}") { planOf(); user.plans.remove(id()); Unit }
    post("/api/training/plans/{id}/entries") {
        val p = planOf()
        val weekday = body.i("weekday")?.takeIf { it in 0..6 } ?: invalid("weekday entre 0 et 6.")
        user.sessions[body.l("session_id")] ?: fail(422, "unknown_session", "Séance inconnue.")
        val e = row("id" to server.nextId(), "weekday" to weekday, "session_id" to body.l("session_id"), "position" to (body.i("position") ?: 0), "weekday_declared" to true)
        p.items() += e
        status = 201
        e
    }
    delete("/api/training/plans/{id}/entries/{entry}") {
        if (!planOf().items().removeAll { it["id"] == id("entry") }) notFound("Entrée")
    }
    get("/api/training/today") {
        val d = date("date") ?: today()
        val plan = user.dayPlan(d)
        @Suppress("UNCHECKED_CAST")
        val planned = (plan["items"] as List<Map<String, Any?>>).map { it["session_item_id"] }.toSet()
        plan + mapOf(
            "extra_completions" to user.completions.values.filter { it["day"] == d.toString() && it["session_item_id"] !in planned },
            "auto_tick_rule" to "Une séance enregistrée le même jour avec un type de l'exercice coche l'exercice.", "tz" to zone().id,
        )
    }
    get("/api/training/plan") {
        val from = date("from") ?: today()
        val to = date("to") ?: from.plusDays(6)
        mapOf("days" to from.daysTo(to).map { user.dayPlan(it) })
    }
    post("/api/training/items/{id}/tick") {
        val (_, item) = user.sessionItem(id()) ?: notFound("Exercice de séance")
        val day = date(body["day"]) ?: today()
        if (user.completionOn(day, item["id"]) != null) fail(409, "already_done", "Déjà coché ce jour-là.")
        val c = row(
            "id" to server.nextId(), "day" to day.toString(), "session_item_id" to item["id"], "exercise_id" to item["exercise_id"],
            "exercise_name" to user.exercises[item.l("exercise_id")]?.get("name"), "origin" to "manual", "completed_at" to server.now().toString(),
            "workout_id" to null,
        ).apply { COMPLETION_FIELDS.forEach { put(it, null) } }
        user.completions[c.l("id")!!] = c
        status = 201
        c
    }
    delete("/api/training/items/{id}/tick") {
        val c = user.completionOn(date("day") ?: today(), id()) ?: notFound("Coche")
        user.completions.remove(c.l("id"))
        Unit
    }
    patch("/api/training/completions/{id}") { (user.completions[id()] ?: notFound("Réalisation")).merge(body, *COMPLETION_FIELDS) }
    post("/api/training/matching/run") {
        val d = date("date") ?: today()
        val workouts = user.workoutsOn(d, zone()).toMutableList()
        val created = ArrayList<Row>()
        val skipped = ArrayList<Map<String, Any?>>()
        @Suppress("UNCHECKED_CAST")
        for (it in user.dayPlan(d)["items"] as List<Map<String, Any?>>) {
            if (it["done"] == true) continue
            val types = it.list("sport_types")
            val w = workouts.firstOrNull { w -> w["sport_type"] in types }
            if (w == null) {
                skipped += mapOf("message" to if (types.isEmpty()) "${it["exercise_name"]} : aucun type de séance déclaré." else "${it["exercise_name"]} : aucune séance ${types.joinToString("/")} ce jour-là.")
                continue
            }
            workouts.remove(w)
            val c = row(
                "id" to server.nextId(), "day" to d.toString(), "session_item_id" to it["session_item_id"], "exercise_id" to it["exercise_id"],
                "exercise_name" to it["exercise_name"], "origin" to "auto", "completed_at" to w["ended_at"], "workout_id" to w["id"],
                "sets" to null, "reps" to null, "weight_kg" to null, "duration_s" to workoutJson(w).l("duration_s"), "distance_m" to w["distance_m"], "note" to null,
            )
            user.completions[c.l("id")!!] = c
            created += c
        }
        mapOf("date" to d.toString(), "rule" to "Même jour et type de séance déclaré sur l'exercice.", "created" to created, "skipped" to skipped)
    }
    val activity: Call.() -> Any? = {
        val to = date("to") ?: today()
        val from = date("from") ?: to.minusDays(29)
        val days = from.daysTo(to).map { d ->
            @Suppress("UNCHECKED_CAST") val items = user.dayPlan(d)["items"] as List<Map<String, Any?>>
            val doneItems = user.completions.values.count { it["day"] == d.toString() }
            val donePlanned = items.count { it["done"] == true }
            val status = when {
                doneItems > 0 && items.isNotEmpty() -> "done"
                doneItems > 0 -> "done_unplanned"
                items.isNotEmpty() -> if (d.isBefore(today())) "missed" else "planned"
                else -> "rest"
            }
            mapOf(
                "date" to d.toString(), "planned" to items.isNotEmpty(), "done" to (doneItems > 0), "status" to status,
                "planned_items" to items.size, "done_items" to doneItems, "done_planned_items" to donePlanned,
            )
        }
        val sessionsDone = user.completions.values.filter { date(it["day"])?.let { d -> !d.isBefore(from) && !d.isAfter(to) } == true }
            .map { it["day"] to user.sessionItem(it.l("session_item_id") ?: -1)?.first?.get("id") }.distinct().size
        mapOf(
            "question" to "As-tu suivi ton programme ?", "source" to "completions", "planned_days" to days.count { it["planned"] == true },
            "done_days" to days.count { it["done"] == true }, "unplanned_days" to days.count { it["status"] == "done_unplanned" },
            "sessions_done" to sessionsDone, "planned_items" to days.sumOf { it.i("planned_items")!! }, "done_items" to days.sumOf { it.i("done_items")!! },
            "done_planned_items" to days.sumOf { it.i("done_planned_items")!! }, "days" to days,
        )
    }
    get("/api/training/stats/activity", h = activity)
    get("/api/training/stats/adherence", h = activity)
    get("/api/training/stats/exercises/{id}") {
        val ex = user.exercises[id()] ?: notFound("Exercice")
        val to = date("to") ?: today()
        val from = date("from") ?: to.minusDays(89)
        val points = user.completions.values.filter { it["exercise_id"] == ex["id"] && date(it["day"])?.let { d -> !d.isBefore(from) && !d.isAfter(to) } == true }
            .groupBy { it.s("day")!! }.toSortedMap().map { (day, list) ->
                val sets = list.sumOf { it.i("sets") ?: 0 }
                val reps = list.sumOf { (it.i("sets") ?: 1) * (it.i("reps") ?: 0) }
                val w = list.mapNotNull { it.d("weight_kg") }.maxOrNull()
                mapOf(
                    "day" to day, "sets" to sets.takeIf { it > 0 }, "reps" to reps.takeIf { it > 0 }, "weight_kg" to w,
                    "volume_kg" to list.sumOf { (it.i("sets") ?: 1) * (it.i("reps") ?: 0) * it.d("weight_kg").orZero() }.takeIf { it > 0 }?.r(1),
                    "estimated_1rm_kg" to list.mapNotNull { c -> c.d("weight_kg")?.let { it * (1 + (c.i("reps") ?: 0) / 30.0) } }.maxOrNull()?.r(1),
                    "duration_s" to list.sumOf { it.i("duration_s") ?: 0 }.takeIf { it > 0 }, "distance_m" to list.sumOf { it.i("distance_m") ?: 0 }.takeIf { it > 0 },
                )
            }
        fun best(k: String) = points.mapNotNull { it[k] as? Number }.maxByOrNull { it.toDouble() }
        mapOf(
            "exercise" to exerciseJson(ex), "sessions_count" to points.size, "first_day" to points.firstOrNull()?.get("day"),
            "last_day" to points.lastOrNull()?.get("day"), "points" to points,
            "records" to mapOf(
                "best_weight_kg" to best("weight_kg"), "best_reps" to user.completions.values.filter { it["exercise_id"] == ex["id"] }.mapNotNull { it.i("reps") }.maxOrNull(),
                "best_volume_kg" to best("volume_kg"), "best_estimated_1rm_kg" to best("estimated_1rm_kg"),
                "best_duration_s" to best("duration_s"), "best_distance_m" to best("distance_m"),
            ),
        )
    }
    get("/api/training/equipment") { pageOf(user.equipment.values, "name", ::equipmentJson) }
    post("/api/training/equipment") {
        val kind = body.s("kind")?.takeIf { it in EQUIPMENT_MEASURE } ?: invalid("Type d'équipement inconnu.")
        val name = body.s("name")?.trim()?.ifEmpty { null } ?: invalid("Nom requis.")
        val e = row("id" to server.nextId(), "kind" to kind, "name" to name, "loads" to (body.obj("loads") ?: row()), "notes" to body["notes"], "is_archived" to (body.b("is_archived") ?: false))
        user.equipment[e.l("id")!!] = e
        status = 201
        equipmentJson(e)
    }
    patch("/api/training/equipment/{id}") {
        val e = user.equipment[id()] ?: notFound("Équipement")
        body.s("kind")?.let { if (it !in EQUIPMENT_MEASURE) invalid("Type d'équipement inconnu.") }
        equipmentJson(e.merge(body, "kind", "name", "loads", "notes", "is_archived"))
    }
    delete("/api/training/equipment/{id}") { user.equipment.remove(id()) ?: notFound("Équipement"); Unit }
    get("/api/training/vocabulary") {
        fun terms(vararg p: Pair<String, String>) = p.map { mapOf("value" to it.first, "label" to it.second) }
        mapOf(
            "schema_version" to "1",
            "equipment" to EQUIPMENT_MEASURE.map { (k, m) -> mapOf("value" to k, "label" to k.replace('_', ' '), "load_unit" to if (m == "charge") "kg" else null, "measure" to m) },
            "progression_axis" to terms("charge" to "Charge", "variante" to "Variante", "duree" to "Durée", "repetitions" to "Répétitions", "vitesse" to "Vitesse"),
            "after_scale" to terms("charge" to "Ajouter de la charge", "duree" to "Allonger la durée"),
            "rep_unit" to terms("repetitions" to "répétitions", "secondes" to "secondes"),
            "session_kind" to terms("force" to "Force", "cardio" to "Cardio", "mobilite" to "Mobilité", "mixte" to "Mixte"),
            "pictos" to listOf("squat", "lunge", "pushup", "pullup", "row", "plank", "crunch", "walk", "bike", "treadmill"), "weekdays" to WEEKDAY_NAMES,
        )
    }
}
