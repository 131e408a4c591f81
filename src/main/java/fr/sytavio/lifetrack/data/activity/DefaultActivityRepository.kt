package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.data.journal.MergedActivityDto
import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Unlike the other optional fields, a null kcal is left out of the body entirely instead of being
 * sent as JSON null. A blank label or note is trimmed and sent as null.
 */
internal fun workoutBody(draft: WorkoutDraft): JsonObject = buildJsonObject {
    put("started_at", draft.startedAt.toString())
    put("ended_at", draft.endedAt.toString())
    put("sport_type", draft.sportType)
    putOrNull("sport_label", draft.sportLabel?.trim()?.ifEmpty { null })
    draft.kcal?.let { put("kcal", it) }
    putOrNull("distance_m", draft.distanceM)
    putOrNull("avg_hr", draft.avgHr)
    putOrNull("note", draft.note?.trim()?.ifEmpty { null })
}

/**
 * Writes an explicit JSON null, so the key is always present in the body.
 */
private fun JsonObjectBuilder.putOrNull(key: String, value: String?) {
    if (value == null) put(key, JsonNull) else put(key, value)
}

private fun JsonObjectBuilder.putOrNull(key: String, value: Int?) {
    if (value == null) put(key, JsonNull) else put(key, value)
}

/** Maps a merged day to the domain model; returns null when the date cannot be parsed. */
internal fun MergedActivityDto.toDayActivity(): DayActivity? = DayActivity(
    date = parseDateOrNull(date) ?: return null,
    steps = steps,
    activeKcalGarmin = activeKcal,
    kcal = totalKcal,
    distanceM = distanceM,
    activeMin = activeMinutes,
    floorsClimbed = floors,
    fieldSources = fieldSources,
    hcEnergy = energy?.toDomain(),
)
