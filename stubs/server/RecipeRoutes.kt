// A stand-in for the LifeTrack server, for tests and for running the app here: recipes (owner,
// ingredients resolved against stored foods, totals and per-100 g values, copies, logging a
// serving into the journal with a dry-run preview) and sharing (recipient roster, always-share,
// per-recipe shares) across the stub's accounts.
package fr.sytavio.lifetrack.stubs

private val INGREDIENT_FIELDS = arrayOf(
    "food_item_id", "name", "brand", "quantity", "unit", "quantity_is_cooked", "energy_kcal_100g", "protein_g_100g", "carbs_g_100g",
    "sugar_g_100g", "fat_g_100g", "sat_fat_g_100g", "fiber_g_100g", "salt_g_100g",
)
private val RECIPE_MACROS = listOf("kcal", "protein_g", "carbs_g", "fat_g", "fiber_g", "sugar_g", "sat_fat_g", "sodium_mg")

/** Recipes [a] can see: own ones, explicitly shared ones, and all of an owner who always shares with [a]. */
internal fun LifeTrackStubServer.visibleRecipes(a: Account): List<Row> = recipes.values.filter { canSee(a, it) }

private fun LifeTrackStubServer.canSee(a: Account, r: Row): Boolean {
    val owner = account(r.l("owner_id")) ?: return false
    return owner.id == a.id || a.id in sharedWith(r) || owner.recipients[a.id]?.get("always_share") == true
}

@Suppress("UNCHECKED_CAST")
private fun sharedWith(r: Row): MutableSet<Long> = r.getOrPut("shares") { linkedSetOf<Long>() } as MutableSet<Long>

private fun LifeTrackStubServer.recipe(a: Account, id: Long): Row = recipes[id]?.takeIf { canSee(a, it) } ?: notFound("Recette")

/** An ingredient with its grams and absolute macros, resolved from its food or its own per-100 g values. */
private fun LifeTrackStubServer.resolved(owner: Account, ing: Row): Map<String, Any?> {
    val f = foods[ing.l("food_item_id")]
    val per100 = f ?: ing
    val grams = if (f != null) runCatching { ing.d("quantity").orZero() * unitFactor(owner, f, ing.s("unit")) }.getOrNull() else
        ing.d("quantity").takeIf { ing.s("unit") in listOf(null, "g", "ml") }
    val ok = grams != null && per100.d("energy_kcal_100g") != null
    val k = (grams ?: 0.0) / 100 * (f?.let { cookFactor(it, ing.b("quantity_is_cooked")) } ?: 1.0)
    return ing.filterKeys { !it.endsWith("_100g") } + mapOf(
        "name" to (ing.s("name") ?: f?.get("name") ?: "Sans nom"), "brand" to (ing["brand"] ?: f?.get("brand")),
        "grams" to grams, "resolved" to ok, "unresolved_reason" to if (ok) null else "Valeurs nutritionnelles ou poids inconnus.",
        "fvl_percent" to f?.get("fvl_percent"), "fvl_source" to f?.get("fvl_percent")?.let { "food" },
        "values_are_frozen" to false, "frozen_at" to null,
    ) + MACROS.associate { (p, key) -> key to if (ok) per100.d(p)?.let { (it * k).r(1) } else null } +
        ("sodium_mg" to if (ok) per100.d("salt_g_100g")?.let { (it * k * 400).r(0) } else null)
}

internal fun LifeTrackStubServer.totals(r: Row): Map<String, Any?> {
    val owner = account(r.l("owner_id"))!!
    @Suppress("UNCHECKED_CAST")
    val ings = (r["ingredients"] as List<Row>).map { resolved(owner, it) }
    val ok = ings.filter { it["resolved"] == true }
    val weight = ings.mapNotNull { it.d("grams") }.sum()
    val macros = RECIPE_MACROS.associateWith { k -> ok.sumOf { it.d(k).orZero() }.r(1) }
    return mapOf(
        "ingredients" to ings.mapIndexed { i, it -> it - "grams" + mapOf("position" to (it.i("position") ?: i)) },
        "totals" to mapOf(
            "ingredients_weight_g" to weight.takeIf { it > 0 }, "ingredients_weight_is_approximate" to (ings.size != ok.size),
            "macros" to macros, "partial" to (ok.size != ings.size), "unresolved_ingredients" to ings.size - ok.size, "frozen_ingredients" to 0,
        ) + macros,
        "per_100g_ingredients" to if (weight > 0) macros.mapValues { (it.value * 100 / weight).r(1) } else null, "nutriscore" to recipeScore(r, ings),
    )
}

private fun LifeTrackStubServer.visibility(a: Account, r: Row): Map<String, Any?> {
    val owner = account(r.l("owner_id"))!!
    val explicit = sharedWith(r).mapNotNull(::account).map { it to "recipe" }
    val always = owner.recipients.values.filter { it["always_share"] == true }.mapNotNull { account(it.l("user_id")) }.map { it to "always" }
    val targets = (explicit + always).distinctBy { it.first.id }
    val scope = when { owner.id != a.id -> "received"; targets.isNotEmpty() -> "shared"; else -> "private" }
    return mapOf(
        "scope" to scope, "label" to when (scope) { "received" -> "Partagée par ${owner.displayName}"; "shared" -> "Partagée"; else -> "Privée" },
        "detail" to if (scope == "shared") targets.joinToString { it.first.displayName } else null,
        "shared_with" to if (owner.id == a.id) targets.map { (u, via) -> mapOf("user_id" to u.id, "display_name" to u.displayName, "via" to via) } else emptyList(),
    )
}

private fun LifeTrackStubServer.recipeJson(a: Account, r: Row): Map<String, Any?> {
    val owner = account(r.l("owner_id"))!!
    val mine = owner.id == a.id
    val usage = a.recipeUsage[r.l("id")] ?: row()
    return mapOf(
        "id" to r["id"], "name" to r["name"], "note" to r["note"], "author" to mapOf("user_id" to owner.id, "display_name" to owner.displayName),
        "owned_by_me" to mine, "can_edit" to mine, "can_delete" to mine, "copied_from" to r["copied_from"],
        "typical_batch_weight_g" to r["typical_batch_weight_g"], "fvl_percent" to r["fvl_percent"],
        "fvl" to mapOf("percent" to r["fvl_percent"], "source" to if (r["fvl_percent"] != null) "declared" else "unknown", "declared_percent" to r["fvl_percent"]),
        "visibility" to visibility(a, r), "my_use_count" to (usage.i("count") ?: 0),
        "my_last_used_at" to usage["last_used_at"], "my_last_batch_scale" to usage["batch_scale"], "my_last_batch_weight_g" to usage["batch_weight_g"],
        "my_last_served_g" to usage["served_g"], "scale_options" to listOf(0.5, 1.0, 1.5, 2.0).map { mapOf("value" to it, "label" to factorLabel(it)) },
        "notice" to null,
    ) + totals(r)
}

internal fun LifeTrackStubServer.recipeSearchJson(a: Account, r: Row): Map<String, Any?> =
    recipeJson(a, r).filterKeys { it in setOf("id", "name", "author", "owned_by_me", "visibility", "per_100g_ingredients", "nutriscore", "my_use_count") }

private fun LifeTrackStubServer.sharingJson(owner: Account, rec: Row): Map<String, Any?> {
    val u = account(rec.l("user_id"))!!
    return mapOf(
        "user_id" to u.id, "display_name" to u.displayName, "always_share" to (rec["always_share"] == true),
        "shared_recipes_count" to recipes.values.count { it["owner_id"] == owner.id && u.id in sharedWith(it) },
        "identifier_hint" to u.email.first() + "***@" + u.email.substringAfter('@'), "is_active" to true,
    )
}

internal fun LifeTrackStubServer.recipeRoutes() = router.run {
    get("/api/health/recipes") {
        val q = query["q"].orEmpty().trim().lowercase()
        val all = server.visibleRecipes(user).filter { r ->
            val mine = r["owner_id"] == user.id
            when (query["scope"]) { "mine" -> mine; "shared_with_me" -> !mine; else -> true } && r.s("name").orEmpty().lowercase().contains(q)
        }.sortedByDescending { it.s("updated_at") }.let { if (query["sort"] == "name") it.sortedBy { r -> r.s("name") } else it }
        val size = query["page_size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        mapOf("items" to all.drop((page - 1) * size).take(size).map { server.recipeJson(user, it) }, "total" to all.size)
    }
    post("/api/health/recipes") {
        val name = (need("name") as String).trim().ifEmpty { invalid("Nom requis.") }
        val id = server.nextId()
        val r = row("id" to id, "owner_id" to user.id, "ingredients" to emptyList<Row>(), "copied_from" to null)
            .merge(body, "note", "typical_batch_weight_g", "fvl_percent").apply { this["name"] = name; this["updated_at"] = server.now().toString() }
        server.recipes[id] = r
        status = 201
        server.recipeJson(user, r)
    }
    get("/api/health/recipes/sharing") { user.recipients.values.map { server.sharingJson(user, it) } }
    post("/api/health/recipes/sharing") {
        val target = body.l("user_id")?.let(server::account)
            ?: body.s("identifier")?.trim()?.let { id -> server.accounts.values.firstOrNull { it.email.equals(id, true) || it.displayName.equals(id, true) } }
            ?: fail(404, "recipient_not_found", "Aucun compte ne correspond.")
        if (target.id == user.id) fail(422, "recipient_is_self", "Impossible de partager avec soi-même.")
        val rec = user.recipients.getOrPut(target.id) { row("user_id" to target.id, "always_share" to false) }
        status = 201
        server.sharingJson(user, rec)
    }
    put("/api/health/recipes/sharing/{id}") {
        val rec = user.recipients[id()] ?: notFound("Destinataire")
        rec["always_share"] = body.b("always_share") ?: invalid("always_share requis.")
        server.sharingJson(user, rec)
    }
    delete("/api/health/recipes/sharing/{id}") {
        val uid = id()
        user.recipients[uid] ?: notFound("Destinataire")
        val granted = server.recipes.values.filter { it["owner_id"] == user.id && uid in sharedWith(it) }
        if (granted.isNotEmpty() && !flag("revoke")) {
            fail(409, "recipient_has_recipes", "Ce destinataire a encore ${granted.size} recette(s).", mapOf("granted_recipes" to granted.size))
        }
        granted.forEach { sharedWith(it).remove(uid) }
        user.recipients.remove(uid)
        Unit
    }
    get("/api/health/recipes/{id}") { server.recipeJson(user, server.recipe(user, id())) }
    patch("/api/health/recipes/{id}") {
        val r = server.owned(user, id())
        body.s("name")?.trim()?.let { if (it.isEmpty()) invalid("Nom requis."); r["name"] = it }
        r.merge(body, "note", "typical_batch_weight_g", "fvl_percent")["updated_at"] = server.now().toString()
        server.recipeJson(user, r)
    }
    delete("/api/health/recipes/{id}") {
        val r = server.owned(user, id())
        val mine = user.entries.values.filter { it["recipe_id"] == r["id"] }
        val others = server.accounts.values.any { a -> a.id != user.id && a.entries.values.any { it["recipe_id"] == r["id"] } }
        if (others || (mine.isNotEmpty() && !flag("detach"))) {
            fail(409, "recipe_in_use", "Cette recette est utilisée.", mapOf("used_by_others" to others, "linked_entries" to mine.size))
        }
        mine.forEach { it["recipe_id"] = null; it["source"] = "free" }
        server.recipes.remove(r["id"])
        Unit
    }
    put("/api/health/recipes/{id}/ingredients") {
        val r = server.owned(user, id())
        r["ingredients"] = body.list("ingredients").mapIndexed { i, raw ->
            @Suppress("UNCHECKED_CAST") val src = raw as? Row ?: row()
            if (src.d("quantity")?.let { it > 0 } != true) invalid("Quantité positive requise (ingrédient ${i + 1}).")
            src.l("food_item_id")?.let { server.food(user, it) }
            row("id" to server.nextId(), "position" to i).merge(src, *INGREDIENT_FIELDS).apply { putIfAbsent("unit", "g") }
        }
        r["updated_at"] = server.now().toString()
        server.recipeJson(user, r)
    }
    post("/api/health/recipes/{id}/copy") {
        val src = server.recipe(user, id())
        val owner = server.account(src.l("owner_id"))!!
        val copyId = server.nextId()
        @Suppress("UNCHECKED_CAST")
        val copy = row(
            "id" to copyId, "owner_id" to user.id, "name" to src["name"], "note" to src["note"],
            "typical_batch_weight_g" to src["typical_batch_weight_g"], "fvl_percent" to src["fvl_percent"],
            "ingredients" to (src["ingredients"] as List<Row>).map { HashMap(it).apply { put("id", server.nextId()) } },
            "copied_from" to mapOf("recipe_id" to src["id"], "name" to src["name"], "author_name" to owner.displayName),
            "updated_at" to server.now().toString(),
        )
        server.recipes[copyId] = copy
        status = 201
        server.recipeJson(user, copy)
    }
    post("/api/health/recipes/{id}/log") {
        val r = server.recipe(user, id())
        val ext = body.s("external_id")
        user.entries.values.firstOrNull { ext != null && it["external_id"] == ext }?.let {
            return@post mapOf("created" to false, "dry_run" to false, "entry_id" to it["id"], "entry" to mapOf("id" to it["id"], "kcal" to it["kcal"]))
        }
        val scale = body.d("batch_scale")?.takeIf { it > 0 } ?: 1.0
        val served = body.d("served_g")?.takeIf { it > 0 } ?: invalid("served_g positif requis.")
        val t = server.totals(r)
        @Suppress("UNCHECKED_CAST") val totals = t["totals"] as Map<String, Any?>
        val raw = totals.d("ingredients_weight_g") ?: fail(422, "recipe_empty", "La recette n'a pas d'ingrédient pesé.")
        val batch = body.d("batch_weight_g")?.takeIf { it > 0 } ?: (r.d("typical_batch_weight_g") ?: raw) * scale
        val per100 = RECIPE_MACROS.associateWith { k -> totals.d(k).orZero() * scale * 100 / batch }
        val servedMacros = per100.mapValues { (it.value * served / 100).r(1) }
        val ratio = batch / (raw * scale)
        val dry = body.b("dry_run") == true
        var entryId: Long? = null
        if (!dry) {
            entryId = server.nextId()
            val meal = body.s("meal")?.takeIf { it in MEALS } ?: invalid("Repas inconnu.")
            user.entries[entryId] = row(
                "id" to entryId, "eaten_at" to (body.s("eaten_at") ?: server.now().toString()), "meal" to meal, "name" to r["name"],
                "brand" to null, "quantity" to served, "unit" to "g", "source" to "recipe", "food_item_id" to null, "recipe_id" to r["id"],
                "portion_label" to "${served.r(0).toInt()} g sur un lot de ${batch.r(0).toInt()} g", "quantity_is_cooked" to true,
                "external_id" to ext,
            ).apply { putAll(servedMacros) }
            val u = user.recipeUsage.getOrPut(r.l("id")!!) { row("count" to 0) }
            u.putAll(mapOf("count" to u.i("count")!! + 1, "last_used_at" to server.now().toString(), "batch_scale" to scale, "batch_weight_g" to batch, "served_g" to served))
        }
        status = if (dry) 200 else 201
        mapOf(
            "created" to !dry, "dry_run" to dry, "entry_id" to entryId, "entry" to entryId?.let { mapOf("id" to it, "kcal" to servedMacros["kcal"]) },
            "computation" to mapOf(
                "ingredients_weight_g" to raw, "batch_scale" to scale, "prepared_kcal" to (totals.d("kcal").orZero() * scale).r(0),
                "batch_weight_g" to batch, "kcal_per_100g" to per100.getValue("kcal").r(1), "served_g" to served, "macros" to servedMacros,
            ) + servedMacros,
            "batch" to mapOf(
                "scale" to scale, "scale_label" to factorLabel(scale), "cooking_ratio" to ratio.r(2), "cooking_ratio_plausible" to (ratio in 0.3..2.5),
                "ratio_min" to 0.3, "ratio_max" to 2.5, "suggested_scale" to null, "alternatives" to emptyList<Any>(),
                "served_exceeds_batch" to (served > batch), "notice" to if (served > batch) "La portion dépasse le lot." else null,
            ),
            "nutriscore" to t["nutriscore"],
        )
    }
    put("/api/health/recipes/{id}/shares/{user}") {
        val r = server.owned(user, id())
        val target = server.account(id("user"))?.takeIf { it.id != user.id } ?: notFound("Destinataire")
        user.recipients.getOrPut(target.id) { row("user_id" to target.id, "always_share" to false) }
        sharedWith(r) += target.id
        server.recipeJson(user, r)
    }
    delete("/api/health/recipes/{id}/shares/{user}") {
        sharedWith(server.owned(user, id())).remove(id("user"))
        Unit
    }
}

/** A recipe [a] may change: 404 when unseen, 403 (with a copy endpoint) when someone else's. */
private fun LifeTrackStubServer.owned(a: Account, id: Long): Row {
    val r = recipe(a, id)
    if (r["owner_id"] != a.id) {
        fail(403, "not_owner", "Seul l'auteur peut modifier cette recette.", mapOf("copy_endpoint" to "/api/health/recipes/$id/copy"))
    }
    return r
}
