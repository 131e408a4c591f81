/*
 * Builds the JSON bodies sent to start a live session, create a set and update a set, and turns
 * error details into a LiveConflict. Creation leaves out empty fields, while update writes them as
 * explicit JsonNull. Reads go through lenient helpers that turn a missing key or a wrong type into
 * null.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import java.time.LocalDate
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

internal val EPOCH_DAY = LocalDate.of(1970, 1, 1)

/**
 * replace is written only when true; with false the key is left out rather than sent as false, so
 * start(7, false, mode) gives just session_id 7 and mode.wire.
 */
fun liveStartBody(sessionId: Long, replace: Boolean, mode: LiveSessionMode): JsonObject = buildJsonObject {
    put("session_id", sessionId)
    if (replace) put("replace", true)
    put("mode", mode.wire)
}

fun setCreateBody(draft: SetDraft): JsonObject = buildJsonObject {
    put("session_item_id", draft.sessionItemId)
    // Null numbers are left out; level and note go through clean() and are dropped when it returns
    // null.
    draft.reps?.let { put("reps", it) }
    draft.durationS?.let { put("duration_s", it) }
    draft.weightKg?.let { put("weight_kg", it) }
    draft.speedKmh?.let { put("speed_kmh", it) }
    draft.repsOtherSide?.let { put("reps_other_side", it) }
    putTrimmed("level", draft.level)
    putTrimmed("note", draft.note)
}

// Mise à jour : un champ vidé part en JsonNull explicite, pas omis.
fun setUpdateBody(draft: SetDraft): JsonObject = buildJsonObject {
    putOrNull("reps", draft.reps)
    putOrNull("duration_s", draft.durationS)
    putOrNull("weight_kg", draft.weightKg)
    putOrNull("speed_kmh", draft.speedKmh)
    putOrNull("reps_other_side", draft.repsOtherSide)
    // Strings pass through clean() first, so a value it maps to null is also sent as JsonNull.
    putNullableString("level", draft.level)
    putNullableString("note", draft.note)
}

/**
 * Returns null unless details is a JSON object with a readable live_session_id; the other fields
 * may be null, and sets_count falls back to 0. The jsonObject cast sits inside runCatching because
 * it throws for arrays and primitives.
 */
fun liveConflictOf(details: JsonElement?, message: String): LiveConflict? {
    val o = runCatching { details?.jsonObject }.getOrNull() ?: return null
    val liveSessionId = o.jsonLong("live_session_id") ?: return null
    return LiveConflict(
        liveSessionId = liveSessionId,
        sessionId = o.jsonLong("session_id"),
        sessionName = o.jsonString("session_name"),
        day = parseDateOrNull(o.jsonString("day")),
        setsCount = o.jsonInt("sets_count") ?: 0,
        message = message,
    )
}

// Lecture tolérante : mauvais type → null (jamais d'exception).
private fun JsonObject.jsonLong(key: String): Long? =
    runCatching { get(key)?.jsonPrimitive?.longOrNull }.getOrNull()

/**
 * As with jsonLong, an absent key, JsonNull, a non-primitive or content that is not an Int gives
 * null.
 */
private fun JsonObject.jsonInt(key: String): Int? =
    runCatching { get(key)?.jsonPrimitive?.intOrNull }.getOrNull()

/**
 * clean() runs after getOrNull, so it also receives the null from a failed read.
 */
private fun JsonObject.jsonString(key: String): String? =
    runCatching { get(key)?.jsonPrimitive?.contentOrNull }.getOrNull().clean()

private fun JsonObjectBuilder.putOrNull(key: String, value: Int?) {
    put(
        key,
        if (value == null) JsonNull else JsonPrimitive(value),
    )
}

private fun JsonObjectBuilder.putOrNull(key: String, value: Double?) {
    put(
        key,
        if (value == null) JsonNull else JsonPrimitive(value),
    )
}

/**
 * Writes the cleaned string, or JsonNull when the value is null or clean() returns null.
 */
private fun JsonObjectBuilder.putNullableString(key: String, value: String?) {
    put(
        key,
        value.clean()?.let(::JsonPrimitive) ?: JsonNull,
    )
}

/**
 * Unlike putNullableString, nothing is written when clean() gives null, so the key is absent from
 * the body.
 */
private fun JsonObjectBuilder.putTrimmed(key: String, value: String?) {
    value.clean()?.let { put(key, it) }
}
