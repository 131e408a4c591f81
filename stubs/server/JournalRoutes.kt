// A stand-in for the LifeTrack server, for tests and for running the app here: the journal day
// (entries grouped by meal, totals, targets, calorie range and budget), entry edits and deletes,
// and cheat days.
package fr.sytavio.lifetrack.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

internal val MEALS = listOf("breakfast", "lunch", "dinner", "snack")
private val OWNER_FIELDS = listOf("eaten_at", "meal", "name", "brand", "quantity")
private val ENTRY_MACROS = listOf("kcal", "protein_g", "carbs_g", "fat_g", "fiber_g", "sugar_g", "sat_fat_g", "sodium_mg")

internal fun Account.dayEntries(day: LocalDate, zone: ZoneId): List<Row> =
    entries.values.filter { it.dayOf("eaten_at", zone) == day }.sortedBy { instant(it["eaten_at"]) ?: Instant.EPOCH }

internal fun Account.water(day: LocalDate, zone: ZoneId): Int =
    hydration.values.filter { it.dayOf("drunk_at", zone) == day }.sumOf { it.i("volume_ml") ?: 0 }

/** FoodEntryReadDto of a stored entry. */
internal fun LifeTrackStubServer.entryJson(a: Account, e: Row): Map<String, Any?> {
    val source = e.s("source") ?: "free"
    val derived = source != "free"
    val f = foods[e.l("food_item_id")]
    return e.filterKeys { it != "cook_factor" && it != "external_id" } + mapOf(
        "source" to source,
        "values" to mapOf(
            "source" to source, "derived" to derived,
            "editable_fields" to if (derived) OWNER_FIELDS else OWNER_FIELDS + ENTRY_MACROS,
            "locked_fields" to if (derived) ENTRY_MACROS else emptyList(),
            "notice" to if (derived) "Valeurs calculées depuis ${if (source == "recipe") "la recette" else "l'aliment"}." else null,
            "portions" to if (f != null) portionOptions(a, f) else emptyList(),
        ),
        "nutriscore" to entryScore(e), "image_kind" to if (e["image_url"] != null) "product" else "", "image_alt" to (e.s("name") ?: ""),
        "attribution" to if (f?.get("source") == "off") "Open Food Facts" else null,
    )
}

private fun sums(list: List<Map<String, Any?>>, keys: List<String>) = keys.associateWith { k -> list.sumOf { it.d(k).orZero() }.r(1) }

internal fun LifeTrackStubServer.journalRoutes() = router.run {
    get("/api/health/nutrition/days/{date}") {
        val day = date(params["date"]) ?: invalid("Date invalide.")
        val z = zone()
        val list = user.dayEntries(day, z)
        val totals = sums(list, ENTRY_MACROS)
        val range = server.calorieRange(user, day, totals.getValue("kcal"))
        val budget = range?.d("target_kcal")
        val targets = server.targets(user, day)
        @Suppress("UNCHECKED_CAST")
        mapOf(
            "date" to day.toString(),
            "totals" to totals + mapOf(
                "entries_count" to list.size, "budget_kcal" to budget, "vs_budget_kcal" to budget?.let { (totals.getValue("kcal") - it).r(0) },
            ),
            "water_ml" to user.water(day, z), "water_goal_ml" to user.profile?.get("water_goal_ml"),
            "protein_goal_g" to (targets["protein_g"] as Map<String, Any?>).d("value"), "targets" to targets, "calorie_range" to range,
            "meals" to MEALS.map { meal ->
                val items = list.filter { it["meal"] == meal }
                mapOf("meal" to meal) + sums(items, ENTRY_MACROS.take(5)) +
                    mapOf("entries" to items.map { server.entryJson(user, it) }, "nutriscore" to server.mealScore(items))
            },
        )
    }
    patch("/api/health/nutrition/entries/{id}") {
        val e = user.entries[id()] ?: notFound("Entrée")
        val source = e.s("source") ?: "free"
        body.s("meal")?.let { if (it !in MEALS) invalid("Repas inconnu : $it"); e["meal"] = it }
        e.merge(body, "eaten_at", "name", "brand")
        val q = body.d("quantity")
        if (q != null) {
            if (q <= 0) invalid("La quantité doit être positive.")
            val f = server.foods[e.l("food_item_id")]
            val unit = body.s("portion_unit") ?: body.s("qty_unit")
            val grams = if (f != null && unit != null) q * unitFactor(user, f, unit) else q
            val old = e.d("quantity")?.takeIf { it > 0 }
            when {
                source == "food_item" && f != null -> e.fillFromFood(f, grams)
                source != "free" && old != null -> {
                    ENTRY_MACROS.forEach { k -> e.d(k)?.let { e[k] = (it * grams / old).r(1) } }
                    e["quantity"] = grams.r(1)
                }
                else -> e["quantity"] = grams.r(1)
            }
            if (unit != null && f != null && unitFactor(user, f, unit) != 1.0) {
                e["portion_label"] = "${q.r(2).toString().removeSuffix(".0")} × " +
                    portionOptions(user, f).first { it.s("unit").equals(unit, true) }["label"]
            } else if (body.containsKey("quantity") && unit == null && q != old) {
                e["portion_label"] = null
            }
        }
        if (source == "free") e.merge(body, *ENTRY_MACROS.toTypedArray())
        if (e["kcal"] == null) e["kcal"] = 0.0
        server.entryJson(user, e)
    }
    delete("/api/health/nutrition/entries/{id}") { user.entries.remove(id()) ?: notFound("Entrée"); Unit }
    put("/api/health/cheat-days") {
        val day = date(need("date")) ?: invalid("Date invalide.")
        user.cheatDays += day
        body.d("kcal")?.let { user.range["cheat_day_kcal"] = it }
        mapOf("date" to day.toString(), "cheat_day" to true)
    }
    delete("/api/health/cheat-days/{date}") {
        val day = date(params["date"]) ?: invalid("Date invalide.")
        if (!user.cheatDays.remove(day)) notFound("Jour libre")
    }
}
