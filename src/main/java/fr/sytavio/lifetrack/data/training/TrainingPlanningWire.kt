/*
 * Builds the JSON request bodies for Training planning calls and converts wall-clock times to and
 * from text. The availability and reminder-settings builders normalise their inputs before
 * encoding, and reminder times go through putTime, which writes either JsonNull or an "HH:mm"
 * string. The reminder acknowledgement body leaves out optional fields and sends instants
 * truncated to whole seconds. timeOrNull parses leniently and returns null on blank or malformed
 * text.
 */
package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Corps JSON des requêtes de planification Training.
 *
 * Dans les réglages de rappel, la clé `time` est toujours présente,
 * y compris avec la valeur `null`.
 */
fun availabilityBody(weekdays: List<Int>): JsonObject = buildJsonObject {
    // Out-of-range days are dropped and duplicates merged, so [3, 7, 1, 3] is sent as [1, 3].
    putJsonArray("weekdays") {
        weekdays
            .filter { it in 0..6 }
            .distinct()
            .sorted()
            .forEach { add(it) }
    }
}

fun reminderSettingsBody(
    enabled: Boolean,
    time: LocalTime?,
    leadDays: Int,
): JsonObject = buildJsonObject {
    put("enabled", enabled)
    // Toujours présente, même sans heure : null est envoyé explicitement.
    putTime("time", time)
    // The lead day count is clamped, so 5 is sent as 1 and -2 as 0.
    put("lead_days", leadDays.coerceIn(0, 1))
}

/** Longueur max de session_name envoyée. */
private const val SESSION_NAME_MAX = 120

fun reminderAckBody(occurrence: ReminderOccurrence): JsonObject = buildJsonObject {
    put("kind", occurrence.kind.wire)
    put("scheduled_for", formatAckInstant(occurrence.scheduledFor))
    put("date", occurrence.date.toString())
    // Non-positive ids are left out rather than sent.
    if (occurrence.sessionId > 0) {
        put("session_id", occurrence.sessionId)
    }
    // The name is sent only when clean() returns non-null, and it is cut to 120 characters.
    occurrence.sessionName.clean()?.let { name ->
        put("session_name", name.take(SESSION_NAME_MAX))
    }
}

fun timeOrNull(raw: String?): LocalTime? {
    val value = raw?.trim().orEmpty()
    if (value.isEmpty()) return null
    return try {
        // ISO forms such as "07:30" or "07:30:15" parse; anything else gives null.
        LocalTime.parse(value)
    } catch (_: DateTimeParseException) {
        null
    }
}

fun formatWallClock(time: LocalTime): String =
    "%02d:%02d".format(time.hour, time.minute)

private fun JsonObjectBuilder.putTime(key: String, value: LocalTime?) {
    if (value == null) {
        put(key, JsonNull)
    } else {
        put(key, formatWallClock(value))
    }
}

/**
 * Sub-second digits are dropped, so 10:00:00.750Z is sent as "…T10:00:00Z".
 */
fun formatAckInstant(instant: Instant): String =
    instant.truncatedTo(ChronoUnit.SECONDS).toString()
