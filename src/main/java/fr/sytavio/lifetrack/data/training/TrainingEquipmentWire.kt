package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Request body: the [EquipmentDraft] headline fields plus typed loads. */
fun equipmentBody(draft: EquipmentDraft): JsonObject = buildJsonObject {
    put("kind", draft.kind.wire)
    put("name", draft.name.trim())
    put("loads", equipmentLoadsBody(draft.kind, draft.loads))
    putNullableString("notes", draft.notes)
    put("is_archived", draft.archived)
}

/**
 * The loads body by form, emitting only what's set. Fixed machines carry nothing; levels ride
 * as a `levels` list; an adjustable range as `min_kg`/`max_kg`/`step_kg`; plate geometry as
 * `bar_kg` + `plates`; speed settings as the `speed_*_kmh` trio plus `incline_max_pct`;
 * everything else as a `weights_kg` list.
 */
fun equipmentLoadsBody(kind: EquipmentKind, loads: EquipmentLoads): JsonObject = buildJsonObject {
    when (kind.form) {
        EquipmentForm.NOTHING -> Unit
        EquipmentForm.LEVELS -> {
            // A null list counts as empty; entries are trimmed and blanks dropped, and no key is
            // sent when none remain.
            val levels = (loads.levels ?: emptyList())
                .map { it.trim() }
                .filter { it.isNotEmpty() }
            if (levels.isNotEmpty()) put("levels", buildJsonArray { levels.forEach { add(it) } })
        }
        EquipmentForm.BARBELL -> {
            loads.barKg?.let { put("bar_kg", it) }
            // Plates of zero or negative kg are dropped; if none remain, no `plates` key is sent.
            val plates = (loads.plates ?: emptyList()).filter { it.kg > 0.0 }
            if (plates.isNotEmpty()) {
                put(
                    "plates",
                    buildJsonArray {
                        plates.forEach { plate ->
                            add(
                                buildJsonObject {
                                    put("kg", plate.kg)
                                    // A pair count below 1 is sent as 1, so every kept plate
                                    // counts at least one pair.
                                    put("pairs", plate.pairs.coerceAtLeast(1))
                                },
                            )
                        }
                    },
                )
            }
        }
        EquipmentForm.DISCRETE -> putWeights(loads)
        // The speed range is sent only when complete with a positive step; the incline goes on its own.
        EquipmentForm.SPEED -> {
            val speedMin = loads.speedMinKmh
            val speedMax = loads.speedMaxKmh
            val speedStep = loads.speedStepKmh
            if (speedMin != null && speedMax != null && speedStep != null && speedStep > 0.0) {
                put("speed_min_kmh", speedMin)
                put("speed_max_kmh", speedMax)
                put("speed_step_kmh", speedStep)
            }
            loads.inclineMaxPct?.let { put("incline_max_pct", it) }
        }
        EquipmentForm.ADJUSTABLE -> {
            val min = loads.minKg
            val max = loads.maxKg
            val step = loads.stepKg
            // All three values are required; a partial range is not sent, and only the weights
            // list goes out.
            if (min != null && max != null && step != null) {
                put("min_kg", min)
                put("max_kg", max)
                put("step_kg", step)
            } else {
                putWeights(loads) // no complete range: fall back to an explicit list
            }
        }
    }
}

/** Positive distinct weights, ascending, sent as `weights_kg`. */
private fun JsonObjectBuilder.putWeights(loads: EquipmentLoads) {
    // For example, [5.0, 0.0, 2.5, 5.0] is sent as [2.5, 5.0].
    val weights = (loads.weightsKg ?: emptyList()).filter { it > 0.0 }.distinct().sorted()
    if (weights.isNotEmpty()) {
        put("weights_kg", buildJsonArray { weights.forEach { add(it) } })
    }
}

/** Blank → explicit JSON `null`, non-blank → trimmed string. */
private fun JsonObjectBuilder.putNullableString(key: String, value: String?) {
    val trimmed = value?.trim()?.takeIf { it.isNotEmpty() }
    // The key is always present: null or blank input is written as an explicit null rather than
    // left out.
    if (trimmed == null) put(key, JsonNull) else put(key, trimmed)
}
