package fr.sytavio.lifetrack.data.weight

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Build the weigh-in body for creation. Optional metrics omitted when null; note omitted when blank. */
fun createBody(draft: WeighInDraft): JsonObject = buildJsonObject {
    put("measured_at", draft.measuredAt.toString())
    draft.weightKg?.let { put("weight_kg", it) }
    draft.bodyFatPct?.let { put("body_fat_pct", it) }
    draft.muscleMassKg?.let { put("muscle_mass_kg", it) }
    draft.waterPct?.let { put("water_pct", it) }
    // Whitespace is trimmed first, so a note of only spaces is omitted rather than sent empty.
    draft.note?.trim()?.takeIf { it.isNotEmpty() }?.let { put("note", it) }
}

/** Build the weigh-in body for an amendment: only non-null fields; a blank note is sent as null. */
fun amendBody(draft: WeighInDraft): JsonObject = buildJsonObject {
    draft.measuredAt?.let { put("measured_at", it.toString()) }
    draft.weightKg?.let { put("weight_kg", it) }
    draft.bodyFatPct?.let { put("body_fat_pct", it) }
    draft.muscleMassKg?.let { put("muscle_mass_kg", it) }
    draft.waterPct?.let { put("water_pct", it) }
    // A null note is left out so the field stays untouched. A blank note is sent as an explicit
    // JSON null, which is distinct from an absent key.
    draft.note?.let { putNoteOrNull(it) }
}

private fun JsonObjectBuilder.putNoteOrNull(note: String) {
    val trimmed = note.trim()
    // Blank after trimming becomes JsonNull, never an empty string.
    if (trimmed.isEmpty()) {
        put("note", JsonNull)
        return
    }
    put("note", trimmed)
}
