// A stand-in for the LifeTrack server, for tests and for running the app here: the Nutri-Score
// (2023 rules of Santé publique France: general, beverage and fats/oils/nuts scales) of foods,
// journal entries, meals and recipes, computed from their values per 100 g.
package fr.sytavio.lifetrack.stubs

private fun steps(vararg v: Double) = v.toList()

/** The values the score reads, per 100 g, in journal-entry keys (fvl_g: grams of fruit, vegetables and legumes). */
private val SCORE_KEYS = listOf("kcal", "sugar_g", "sat_fat_g", "fat_g", "sodium_mg", "protein_g", "fiber_g", "fvl_g")
private val REQUIRED = listOf("kcal" to "Énergie", "sugar_g" to "Sucres", "sat_fat_g" to "Acides gras saturés", "sodium_mg" to "Sel", "protein_g" to "Protéines")
private val GRADE_COLORS = mapOf("a" to "#038141", "b" to "#85BB2F", "c" to "#FECB02", "d" to "#EE8100", "e" to "#E63E11")

/** Per-100 g values of parts (absolute values, grams): null where a part lacks the value; empty without a mass. */
internal fun per100(parts: List<Pair<Map<String, Any?>, Double?>>): Map<String, Double?> {
    val mass = parts.sumOf { it.second ?: 0.0 }
    if (parts.isEmpty() || parts.any { it.second == null } || mass <= 0) return emptyMap()
    return SCORE_KEYS.associateWith { k -> if (parts.any { it.first.d(k) == null }) null else parts.sumOf { it.first.d(k)!! } * 100 / mass }
}

/** NutriScoreDto of per-100 g values [v] on [scale]; unavailable, with the missing values, when some are lacking. */
internal fun nutriScore(v: Map<String, Double?>, scale: String?, sweeteners: Boolean? = null): Map<String, Any?> {
    val s = scale ?: "general"
    val fats = s == "fat_oil_nuts"
    val drink = s == "beverage"
    val missing = if (v.isEmpty()) listOf("Quantité") else (REQUIRED + listOfNotNull(if (fats) "fat_g" to "Lipides" else null)).filter { v[it.first] == null }.map { it.second }
    if (missing.isNotEmpty()) {
        return mapOf(
            "status" to "unavailable", "scale" to s, "label" to "Non calculé", "missing" to missing, "reason" to "missing_values",
            "reason_label" to "Valeurs manquantes : ${missing.joinToString().lowercase()}.",
        )
    }
    fun part(key: String, label: String, value: Double?, unit: String, steps: List<Double>, positive: Boolean = false, orEqual: Boolean = false) = mapOf(
        "key" to key, "label_fr" to label, "value" to value?.r(2), "unit" to unit, "points_max" to steps.size,
        "points" to steps.count { (value ?: 0.0).let { x -> if (orEqual) x >= it else x > it } }, "direction" to if (positive) "positive" else "negative",
    )
    val sat = v["sat_fat_g"]!!
    val negative = listOfNotNull(
        if (fats) part("energy_from_sat_fat", "Énergie des acides gras saturés", sat * 37, "kJ", (1..10).map { it * 120.0 })
        else part("energy", "Énergie", v["kcal"]!! * 4.184, "kJ", if (drink) steps(30.0, 90.0, 150.0, 210.0, 240.0, 270.0, 300.0, 330.0, 360.0, 390.0) else (1..10).map { it * 335.0 }),
        part("sugars", "Sucres", v["sugar_g"], "g", if (drink) steps(0.5, 2.0, 3.5, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0) else steps(3.4, 6.8, 10.0, 14.0, 17.0, 20.0, 24.0, 27.0, 31.0, 34.0, 37.0, 41.0, 44.0, 48.0, 51.0)),
        if (fats) part("sat_fat_ratio", "Acides gras saturés / lipides", v["fat_g"]!!.let { if (it > 0) sat * 100 / it else 0.0 }, "%", (0..9).map { 10.0 + 6 * it }, orEqual = true)
        else part("sat_fat", "Acides gras saturés", sat, "g", (1..10).map { it.toDouble() }),
        part("salt", "Sel", v["sodium_mg"]!! / 400, "g", (1..20).map { it / 5.0 }),
        if (drink) part("sweeteners", "Édulcorants", if (sweeteners == true) 1.0 else 0.0, "", List(4) { 0.5 }) else null,
    )
    val n = negative.sumOf { it["points"] as Int }
    val withProtein = drink || n < if (fats) 7 else 11
    val positive = listOf(
        part("protein", "Protéines", v["protein_g"], "g", if (drink) (4..10).map { it * 3 / 10.0 } else steps(2.4, 4.8, 7.2, 9.6, 12.0, 14.0, 17.0), true)
            .let { if (withProtein) it else it + ("points" to 0) },
        part("fibre", "Fibres", v["fiber_g"], "g", steps(3.0, 4.1, 5.2, 6.3, 7.4), true),
        part("fvl", "Fruits, légumes et légumineuses", v["fvl_g"], "%", if (drink) steps(40.0, 40.0, 60.0, 60.0, 80.0, 80.0) else steps(40.0, 60.0, 80.0, 80.0, 80.0), true),
    )
    val p = positive.sumOf { it["points"] as Int }
    val points = n - p
    val grade = (if (drink) "bcde"[listOf(2, 6, 9).count { points > it }] else "abcde"[listOf(if (fats) -6 else 0, 2, 10, 18).count { points > it }]).toString()
    return mapOf(
        "grade" to grade, "status" to "computed", "version" to "2023", "scale" to s, "points" to points, "color" to GRADE_COLORS[grade],
        "label" to "Nutri-Score ${grade.uppercase()}", "breakdown" to mapOf("negative_points" to n, "positive_points" to p, "components" to negative + positive),
        "assumptions" to listOfNotNull(
            if (v["fiber_g"] == null) "Fibres non déclarées : 0 point." else null,
            if (v["fvl_g"] == null) "Part de fruits, légumes et légumineuses inconnue : 0 point." else null,
            if (drink && sweeteners == null) "Édulcorants non déclarés : 0 point." else null,
            if (!withProtein) "Protéines non comptées : $n points négatifs." else null,
        ),
    )
}

/** A food's Nutri-Score, from its values per 100 g. */
internal fun foodScore(f: Row): Map<String, Any?> =
    nutriScore(per100(listOf(row().apply { fillFromFood(f, 100.0) } + ("fvl_g" to f["fvl_percent"]) to 100.0)), f.s("nutriscore_scale"), f.b("has_sweeteners"))

/** An entry's values with its grams of fruit, vegetables and legumes (from its food or recipe), and its mass. */
private fun LifeTrackStubServer.scorePart(e: Row): Pair<Map<String, Any?>, Double?> {
    val grams = e.d("quantity")?.takeIf { e.s("unit") in listOf(null, "g", "ml") }
    val fvl = (foods[e.l("food_item_id")] ?: recipes[e.l("recipe_id")])?.d("fvl_percent")
    return e + ("fvl_g" to if (fvl != null && grams != null) fvl * grams / 100 else null) to grams
}

/** An entry's Nutri-Score: its recipe's, else from its own values per 100 g. */
internal fun LifeTrackStubServer.entryScore(e: Row): Map<String, Any?> {
    @Suppress("UNCHECKED_CAST")
    recipes[e.l("recipe_id")]?.let { return totals(it)["nutriscore"] as Map<String, Any?> }
    val f = foods[e.l("food_item_id")]
    return nutriScore(per100(listOf(scorePart(e))), f?.s("nutriscore_scale"), f?.b("has_sweeteners"))
}

/** MealNutriScoreDto: the solids scored on their pooled values (general scale), drinks apart; null for an empty meal. */
internal fun LifeTrackStubServer.mealScore(items: List<Row>): Map<String, Any?>? {
    if (items.isEmpty()) return null
    val drinks = items.filter { foods[it.l("food_item_id")]?.get("nutriscore_scale") == "beverage" }
    val solids = items.filter { it !in drinks }
    val scored = solids.filter { nutriScore(per100(listOf(scorePart(it))), "general")["status"] == "computed" }
    val mass = items.sumOf { scorePart(it).second ?: 0.0 }
    val scoredMass = scored.sumOf { scorePart(it).second!! }
    val score = if (solids.isEmpty()) {
        mapOf("status" to "not_applicable", "label" to "Non applicable", "reason" to "beverages_only", "reason_label" to "Le repas ne compte que des boissons.")
    } else nutriScore(per100(scored.ifEmpty { solids }.map { scorePart(it) }), "general")
    return score + mapOf(
        "coverage" to mapOf(
            "entries_total" to items.size, "entries_scored" to scored.size, "mass_g" to mass.r(1), "mass_scored_g" to scoredMass.r(1),
            "mass_ratio" to if (mass > 0) (scoredMass / mass).r(3) else 0.0, "excluded_beverages" to drinks.size,
        ),
        "beverages" to drinks.map { e -> entryScore(e).let { it + ("label" to "${e["name"]} : ${it["label"]}") } },
    )
}

/** A recipe's Nutri-Score, from its ingredients' values over their weighed mass; its declared fvl % wins. */
internal fun recipeScore(r: Row, ingredients: List<Map<String, Any?>>): Map<String, Any?> {
    val v = per100(ingredients.map { ing ->
        val g = ing.d("grams")
        ing + ("fvl_g" to ing.d("fvl_percent")?.let { p -> g?.let { p * it / 100 } }) to g
    })
    return nutriScore(if (v.isEmpty() || r.d("fvl_percent") == null) v else v + ("fvl_g" to r.d("fvl_percent")), "general")
}
