// A stand-in for the LifeTrack server, for tests and for running the app here: foods (catalogue
// added by tests, custom products), search, barcode, cooking state and yield, measured portions,
// quick-log, frequent/recent foods and the cooking catch-up over stored journal entries.
package fr.sytavio.lifetrack.stubs

import java.time.Instant

private val FOOD_FIELDS = arrayOf(
    "name", "brand", "energy_kcal_100g", "protein_g_100g", "carbs_g_100g", "sugar_g_100g", "fat_g_100g", "sat_fat_g_100g",
    "fiber_g_100g", "salt_g_100g", "serving_size_g", "unit", "nutriscore_scale", "fvl_percent", "has_sweeteners",
)

/** Per-100 g key of the food → entry key. */
internal val MACROS = listOf(
    "energy_kcal_100g" to "kcal", "protein_g_100g" to "protein_g", "carbs_g_100g" to "carbs_g", "fat_g_100g" to "fat_g",
    "fiber_g_100g" to "fiber_g", "sugar_g_100g" to "sugar_g", "sat_fat_g_100g" to "sat_fat_g",
)

/** A catalogue food, or a custom product of [a]. */
internal fun LifeTrackStubServer.food(a: Account, id: Long?): Row =
    foods[id]?.takeIf { it["source"] != "custom" || it["owner_id"] == a.id } ?: notFound("Aliment")

/** The PortionOptionDto list: base unit, declared serving/package, then the user's measures. */
internal fun portionOptions(a: Account, f: Row): List<Map<String, Any?>> {
    val base = f.s("unit") ?: "g"
    val out = arrayListOf<Map<String, Any?>>(mapOf("unit" to base, "label" to base, "factor" to 1.0, "default_quantity" to 100.0))
    f.d("serving_size_g")?.let {
        out += mapOf("unit" to "serving", "label" to "1 portion (${it.r(1)} $base)", "declared_label" to "portion", "factor" to it, "default_quantity" to 1.0, "source" to "packaging")
    }
    f.d("package_quantity")?.let {
        out += mapOf("unit" to "package", "label" to "1 paquet (${it.r(1)} $base)", "factor" to it, "default_quantity" to 1.0, "source" to "packaging")
    }
    a.portions.values.filter { it["food_item_id"] == f["id"] }.forEach {
        out += mapOf(
            "unit" to "measure:${it["name"]}", "label" to "${it["name"]} (${it.d("weight_g")!!.r(1)} $base)", "factor" to it["weight_g"],
            "default_quantity" to 1.0, "source" to it["source"], "portion_id" to it["id"], "measurement_label" to it["measurement_label"],
        )
    }
    return out
}

internal fun unitFactor(a: Account, f: Row, unit: String?): Double =
    portionOptions(a, f).firstOrNull { it.s("unit").equals(unit?.trim() ?: f.s("unit") ?: "g", true) }?.d("factor")
        ?: fail(422, "unknown_unit", "Unité inconnue pour cet aliment : $unit")

/** CookingDto: declared state and yield, and the factor to apply to a weighed quantity. */
internal fun cookingJson(f: Row): Map<String, Any?> {
    val c = f.obj("cooking") ?: row()
    val cooked = c.b("values_are_cooked")
    val ratio = c.d("yield_ratio")
    val ifCooked = when { cooked == null -> null; cooked -> 1.0; ratio != null -> (1 / ratio).r(3); else -> null }
    val ifRaw = when { cooked == null -> null; !cooked -> 1.0; ratio != null -> ratio; else -> null }
    val why = if (cooked == null) "state_unknown" else "yield_unknown"
    val kcal = f.d("energy_kcal_100g")
    return mapOf(
        "values_are_cooked" to cooked, "state_source" to c["state_source"], "state_label" to cooked?.let { if (it) "Valeurs pour l'aliment cuit" else "Valeurs pour l'aliment cru" },
        "prepared_values" to false, "yield_ratio" to ratio, "yield_source" to c["yield_source"], "yield_label" to ratio?.let(::factorLabel),
        "yield_measurement_label" to c.d("measured_raw_g")?.let { "${it.r(0).toInt()} g cru → ${c.d("measured_cooked_g")!!.r(0).toInt()} g cuit" },
        "measured_raw_g" to c["measured_raw_g"], "measured_cooked_g" to c["measured_cooked_g"],
        "factor_if_weighed_cooked" to ifCooked, "factor_if_weighed_raw" to ifRaw,
        "reason_if_weighed_cooked" to if (ifCooked == null) why else null, "reason_if_weighed_raw" to if (ifRaw == null) why else null,
        "guess" to if (cooked == null && kcal != null) mapOf(
            "values_are_cooked" to (kcal < 200), "confidence" to "low", "reason" to "energy_density", "energy_kcal_100g" to kcal,
            "threshold_kcal_100g" to 200.0,
        ) else null,
        "declare_endpoint" to "/api/health/foods/${f["id"]}/cooking",
    )
}

/** Factor applied to a quantity logged as weighed cooked (true), raw (false) or unknown (null). */
internal fun cookFactor(f: Row, weighedCooked: Boolean?): Double {
    val c = cookingJson(f)
    return when (weighedCooked) { true -> c.d("factor_if_weighed_cooked"); false -> c.d("factor_if_weighed_raw"); null -> null } ?: 1.0
}

internal fun LifeTrackStubServer.foodJson(a: Account, f: Row): Map<String, Any?> {
    val last = a.entries.values.filter { it["food_item_id"] == f["id"] }.maxByOrNull { instant(it["eaten_at"]) ?: Instant.EPOCH }
    return f.filterKeys { it != "owner_id" && it != "cooking" } + mapOf(
        "last_quantity" to last?.get("quantity"), "last_meal" to last?.get("meal"), "portions" to portionOptions(a, f),
        "cooking" to cookingJson(f), "nutriscore" to foodScore(f), "nutriscore_scale" to (f.s("nutriscore_scale") ?: "general"),
    )
}

/** Sets the entry's quantity (grams) and its values from the food's per-100 g values. */
internal fun Row.fillFromFood(f: Row, grams: Double) {
    val k = grams / 100 * (d("cook_factor") ?: 1.0)
    this["quantity"] = grams.r(1)
    for ((per100, key) in MACROS) this[key] = f.d(per100)?.let { (it * k).r(1) } ?: if (key == "kcal") 0.0 else null
    this["sodium_mg"] = f.d("salt_g_100g")?.let { (it * k * 400).r(0) }
}

/** A journal entry logged from food [f]. */
internal fun LifeTrackStubServer.foodEntry(
    f: Row, grams: Double, meal: String, eatenAt: String, weighedCooked: Boolean?, portionLabel: String?,
): Row = row(
    "id" to nextId(), "eaten_at" to eatenAt, "meal" to meal, "name" to f["name"], "brand" to f["brand"], "unit" to (f.s("unit") ?: "g"),
    "source" to "food_item", "food_item_id" to f["id"], "portion_label" to portionLabel, "quantity_is_cooked" to weighedCooked,
    "image_url" to f["image_url"], "cook_factor" to cookFactor(f, weighedCooked),
).apply { fillFromFood(f, grams) }

internal fun LifeTrackStubServer.foodRoutes() = router.run {
    get("/api/health/foods/search") {
        val q = query["q"].orEmpty().trim().lowercase()
        val limit = query["limit"]?.toIntOrNull() ?: 25
        val hits = server.foods.values.filter { f ->
            (f["source"] != "custom" || f["owner_id"] == user.id) &&
                (f.s("name").orEmpty().lowercase().contains(q) || f.s("brand").orEmpty().lowercase().contains(q) || f["barcode"] == q)
        }.take(limit)
        mapOf(
            "query" to query["q"].orEmpty(), "items" to hits.map { server.foodJson(user, it) }, "origin" to "cache",
            "recipes" to if (flag("include_recipes")) server.visibleRecipes(user)
                .filter { it.s("name").orEmpty().lowercase().contains(q) }.take(limit).map { server.recipeSearchJson(user, it) } else emptyList(),
        )
    }
    get("/api/health/foods/barcode/{code}") {
        val code = params.getValue("code").trim()
        val f = server.foods.values.firstOrNull { (it["barcode"] == code || it["source_id"] == code) && (it["source"] != "custom" || it["owner_id"] == user.id) }
            ?: fail(404, "not_found", "Code-barres inconnu : $code")
        server.foodJson(user, f)
    }
    post("/api/health/foods/custom") {
        need("name"); need("energy_kcal_100g")
        val id = server.nextId()
        val f = row("id" to id, "source" to "custom", "source_id" to null, "barcode" to body.s("barcode"), "owner_id" to user.id).merge(body, *FOOD_FIELDS)
        server.foods[id] = f
        status = 201
        server.foodJson(user, f)
    }
    patch("/api/health/foods/custom/{id}") {
        val f = server.food(user, id()).takeIf { it["owner_id"] == user.id } ?: notFound("Produit personnalisé")
        f.merge(body, *FOOD_FIELDS)
        mapOf("food" to server.foodJson(user, f), "linked_entries" to user.entries.values.count { it["food_item_id"] == f["id"] }, "recompute_endpoint" to null)
    }
    delete("/api/health/foods/custom/{id}") {
        val f = server.food(user, id()).takeIf { it["owner_id"] == user.id } ?: notFound("Produit personnalisé")
        val linked = user.entries.values.filter { it["food_item_id"] == f["id"] }
        if (linked.isNotEmpty() && !flag("detach")) {
            fail(409, "food_in_use", "Ce produit est utilisé par ${linked.size} entrée(s).", mapOf("linked_entries" to linked.size))
        }
        linked.forEach { it["food_item_id"] = null; it["source"] = "free" }
        server.foods.remove(f["id"])
        mapOf("deleted" to true, "detached_entries" to linked.size)
    }
    put("/api/health/foods/{id}/cooking") {
        val f = server.food(user, id())
        val c = f.obj("cooking") ?: row()
        if (body.containsKey("values_are_cooked")) {
            c["values_are_cooked"] = body["values_are_cooked"]; c["state_source"] = body["values_are_cooked"]?.let { "declared" }
        }
        val raw = body.d("raw_g")
        val cooked = body.d("cooked_g")
        when {
            raw != null && cooked != null -> {
                if (raw <= 0 || cooked <= 0) invalid("Poids cru et cuit doivent être positifs.")
                c.putAll(mapOf("yield_ratio" to (cooked / raw).r(3), "yield_source" to "measured", "measured_raw_g" to raw, "measured_cooked_g" to cooked))
            }
            body.d("yield_ratio") != null -> {
                if (body.d("yield_ratio")!! <= 0) invalid("Rendement positif requis.")
                c.putAll(mapOf("yield_ratio" to body.d("yield_ratio"), "yield_source" to "declared", "measured_raw_g" to null, "measured_cooked_g" to null))
            }
        }
        f["cooking"] = c
        cookingJson(f)
    }
    get("/api/health/foods/{id}/portions") { server.portionsJson(user, server.food(user, id())) }
    post("/api/health/foods/{id}/portions") {
        val f = server.food(user, id())
        val name = (need("name") as String).trim()
        val count = body.i("count")
        val total = body.d("total_weight_g")
        val weight = body.d("weight_g") ?: if (count != null && count > 0 && total != null) total / count else null
        if (weight == null || weight <= 0) invalid("Poids de la portion requis.")
        val existing = user.portions.values.firstOrNull { it["food_item_id"] == f["id"] && it.s("name").equals(name, true) }
        val p = existing ?: row("id" to server.nextId(), "food_item_id" to f["id"]).also { user.portions[it.l("id")!!] = it }
        val measured = count != null && total != null
        p.putAll(mapOf(
            "name" to name, "weight_g" to weight.r(1), "source" to if (measured) "measured" else "typed",
            "measured_count" to if (measured) count else null, "measured_total_g" to if (measured) total else null,
            "measurement_label" to if (measured) "$count pesés ensemble : ${total!!.r(0).toInt()} g" else null,
        ))
        status = if (existing == null) 201 else 200
        server.portionsJson(user, f)
    }
    delete("/api/health/foods/{id}/portions/{pid}") {
        val p = user.portions[id("pid")]?.takeIf { it["food_item_id"] == id() } ?: notFound("Portion")
        user.portions.remove(p.l("id"))
        Unit
    }
    post("/api/health/nutrition/quick-log") {
        val key = header("Idempotency-Key") ?: body.s("external_id")
        user.entries.values.firstOrNull { key != null && it["external_id"] == key }?.let {
            return@post mapOf("created" to false, "entry" to mapOf("id" to it["id"], "kcal" to it["kcal"]))
        }
        val f = when {
            body.l("food_item_id") != null -> server.food(user, body.l("food_item_id"))
            body.s("barcode") != null -> server.foods.values.firstOrNull { it["barcode"] == body.s("barcode") && (it["source"] != "custom" || it["owner_id"] == user.id) }
            else -> null
        } ?: fail(404, "not_found", "Aliment introuvable.")
        val qty = (need("quantity") as Number).toDouble()
        if (qty <= 0) invalid("Quantité positive requise.")
        val unit = body.s("unit")
        val factor = unitFactor(user, f, unit)
        val label = if (factor != 1.0) portionOptions(user, f).first { it.s("unit").equals(unit, true) }.let { "${qty.r(2).toString().removeSuffix(".0")} × ${it["label"]}" } else null
        val e = server.foodEntry(f, qty * factor, body.s("meal") ?: "snack", body.s("eaten_at") ?: server.now().toString(), body.b("weighed_cooked"), label)
        e["external_id"] = key
        user.entries[e.l("id")!!] = e
        status = 201
        mapOf("created" to true, "entry" to mapOf("id" to e["id"], "kcal" to e["kcal"]))
    }
    get("/api/health/nutrition/frequents") {
        server.foodUsage(user).sortedWith(compareByDescending<Pair<Row, Int>> { it.second }.thenByDescending { instant(it.first["eaten_at"]) })
            .take(query["limit"]?.toIntOrNull() ?: 20).map { (e, uses) ->
                val f = server.foods[e.l("food_item_id")]
                recentJson(e) + mapOf(
                    "use_count" to uses, "barcode" to f?.get("barcode"), "image_url" to e["image_url"], "source_id" to f?.get("source_id"),
                    "food_item_id" to e["food_item_id"], "quantity_is_cooked" to e["quantity_is_cooked"], "energy_kcal_100g" to f?.get("energy_kcal_100g"),
                    "protein_g_100g" to f?.get("protein_g_100g"), "carbs_g_100g" to f?.get("carbs_g_100g"), "fat_g_100g" to f?.get("fat_g_100g"),
                    "serving_size_g" to f?.get("serving_size_g"),
                )
            }
    }
    get("/api/health/nutrition/recent") {
        server.foodUsage(user).sortedByDescending { instant(it.first["eaten_at"]) }
            .take(query["limit"]?.toIntOrNull() ?: 20).map { recentJson(it.first) }
    }
    catchupRoutes()
}

private fun LifeTrackStubServer.portionsJson(a: Account, f: Row) = mapOf(
    "food_item_id" to f["id"], "base_unit" to (f.s("unit") ?: "g"),
    "portions" to a.portions.values.filter { it["food_item_id"] == f["id"] }.map {
        it.filterKeys { k -> k != "food_item_id" } + mapOf(
            "unit" to "measure:${it["name"]}", "label" to "${it["name"]} (${it.d("weight_g")} g)", "author_name" to a.displayName, "measured_by_me" to true,
        )
    },
    "notice" to null, "method" to "Pèse plusieurs unités ensemble et indique leur nombre : une unité pèse leur moyenne.", "endpoint" to "/api/health/foods/${f["id"]}/portions",
)

/** The last entry of each food (by food id, else name + brand) with its use count. */
private fun LifeTrackStubServer.foodUsage(a: Account): List<Pair<Row, Int>> =
    a.entries.values.filter { it["recipe_id"] == null }.groupBy { it["food_item_id"] ?: "${it["name"]}|${it["brand"]}" }.values
        .map { group -> group.maxBy { instant(it["eaten_at"]) ?: Instant.EPOCH } to group.size }

private fun recentJson(e: Row) = mapOf(
    "name" to e["name"], "brand" to e["brand"], "unit" to (e.s("unit") ?: "g"), "quantity" to e["quantity"], "kcal" to e["kcal"],
    "protein_g" to e["protein_g"], "carbs_g" to e["carbs_g"], "fat_g" to e["fat_g"], "meal" to e["meal"], "last_eaten_at" to e["eaten_at"],
)

/** Cooking catch-up: re-read entries logged before the food's cooking state was known. */
private fun LifeTrackStubServer.catchupRoutes() = router.run {
    fun Row.pending() = this["food_item_id"] != null && this["quantity_is_cooked"] == null
    fun projection(f: Row, list: List<Row>, weighedCooked: Boolean): Map<String, Any?> {
        val factor = cookFactor(f, weighedCooked)
        val before = list.sumOf { it.d("kcal").orZero() }
        val after = list.sumOf { it.d("kcal").orZero() / (it.d("cook_factor") ?: 1.0) * factor }
        return mapOf("kcal" to after.r(0), "delta_kcal" to (after - before).r(0), "entries_convertible" to list.size, "entries_skipped" to 0)
    }
    get("/api/health/nutrition/cooking-catchup") {
        user.entries.values.filter { it["food_item_id"] != null }.groupBy { it.l("food_item_id")!! }.mapNotNull { (fid, list) ->
            val f = server.foods[fid]?.takeIf { cookingJson(it)["values_are_cooked"] != null } ?: return@mapNotNull null
            val open = list.filter { it.pending() }
            if (open.isEmpty() && !flag("include_settled")) return@mapNotNull null
            val times = list.mapNotNull { instant(it["eaten_at"]) }
            mapOf(
                "food_item_id" to fid, "name" to f["name"], "brand" to f["brand"], "author_name" to null, "entries" to open.size,
                "first_eaten_at" to times.minOrNull()?.toString(), "last_eaten_at" to times.maxOrNull()?.toString(),
                "current_kcal" to open.sumOf { it.d("kcal").orZero() }.r(0), "if_cooked" to projection(f, open, true),
                "if_raw" to projection(f, open, false), "cooking" to cookingJson(f), "notice" to null, "settled" to open.isEmpty(),
            )
        }
    }
    post("/api/health/nutrition/cooking-catchup/{id}") {
        val f = server.food(user, id())
        val cooked = need("weighed_cooked") as Boolean
        val from = date(body["from"])
        val to = date(body["to"])
        val list = user.entries.values.filter {
            it["food_item_id"] == f["id"] && it.pending() && it.dayOf("eaten_at", server.zone)?.let { d ->
                (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
            } == true
        }
        val before = list.sumOf { it.d("kcal").orZero() }
        val dry = body.b("dry_run") == true
        var runId: Long? = null
        var after = projection(f, list, cooked).d("kcal").orZero()
        if (!dry) {
            runId = server.nextId()
            user.catchupRuns[runId] = row(
                "id" to runId, "food_item_id" to f["id"], "food_name" to f["name"], "weighed_cooked" to cooked,
                "applied_at" to server.now().toString(), "entries_updated" to list.size, "previous" to list.map { HashMap(it) },
            )
            list.forEach { e ->
                e["cook_factor"] = cookFactor(f, cooked); e["quantity_is_cooked"] = cooked
                e.fillFromFood(f, e.d("quantity").orZero())
            }
            after = list.sumOf { it.d("kcal").orZero() }
        }
        mapOf(
            "run_id" to runId, "dry_run" to dry, "food_item_id" to f["id"], "weighed_cooked" to cooked, "entries_matched" to list.size,
            "entries_updated" to if (dry) 0 else list.size, "entries_skipped" to 0, "kcal_before" to before.r(0), "kcal_after" to after.r(0),
        )
    }
    get("/api/health/nutrition/cooking-catchup/runs") {
        user.catchupRuns.values.reversed().map { it.filterKeys { k -> k != "previous" } }
    }
    delete("/api/health/nutrition/cooking-catchup/runs/{id}") {
        val run = user.catchupRuns.remove(id()) ?: notFound("Rattrapage")
        @Suppress("UNCHECKED_CAST")
        (run["previous"] as List<Map<String, Any?>>).forEach { old -> user.entries[old.l("id")]?.putAll(old) }
        mapOf("id" to run["id"], "entries_restored" to (run["previous"] as List<*>).size)
    }
}
