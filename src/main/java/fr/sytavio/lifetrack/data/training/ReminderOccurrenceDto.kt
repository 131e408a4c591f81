/*
 * Decodes one reminder occurrence from snake_case JSON, where every field has a default so that
 * missing keys still decode. toOccurrence then turns it into a ReminderOccurrence, dropping
 * records that lack a parseable schedule instant, a title accepted by clean(), or any usable date.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReminderOccurrenceDto(
    val kind: String = "",
    @SerialName("kind_label") val kindLabel: String = "",
    @SerialName("scheduled_for") val scheduledFor: String? = null,
    @SerialName("fires_on") val firesOn: String? = null,
    @SerialName("local_time") val localTime: String? = null,
    @SerialName("effective_local_time") val effectiveLocalTime: String? = null,
    @SerialName("shifted_minutes") val shiftedMinutes: Int = 0,
    val date: String? = null,
    @SerialName("session_id") val sessionId: Long = 0,
    @SerialName("session_name") val sessionName: String = "",
    val title: String = "",
    val body: String? = null,
    val delivered: Boolean = false,
    @SerialName("delivered_at") val deliveredAt: String? = null,
    val due: Boolean = false,
) {
    fun toOccurrence(): ReminderOccurrence? {
        val scheduledInstant = parseInstantLenient(scheduledFor) ?: return null
        val cleanTitle = title.clean() ?: return null
        // The effective date prefers date and falls back to firesOn, so an occurrence is rejected
        // only when neither parses.
        val effectiveDate = parseDateOrNull(date) ?: parseDateOrNull(firesOn) ?: return null
        // firesOn keeps its own day when it parses and otherwise reuses the effective date, so
        // with date missing both fields hold the firesOn day.
        val requestedDate = parseDateOrNull(firesOn)
        // Negative shiftedMinutes are clamped, so -15 becomes 0 while 20 stays 20.
        return ReminderOccurrence(
            kind = ReminderKind.of(kind),
            kindLabel = kindLabel.trim(),
            scheduledFor = scheduledInstant,
            firesOn = requestedDate ?: effectiveDate,
            localTime = timeOrNull(localTime),
            effectiveLocalTime = timeOrNull(effectiveLocalTime),
            shiftedMinutes = shiftedMinutes.coerceAtLeast(0),
            date = effectiveDate,
            sessionId = sessionId,
            sessionName = sessionName.trim(),
            title = cleanTitle,
            body = body.clean(),
            delivered = delivered,
            deliveredAt = parseInstantLenient(deliveredAt),
            due = due,
        )
    }
}
