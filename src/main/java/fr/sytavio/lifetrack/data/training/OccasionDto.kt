/*
 * Turns one decoded planned-session record into a PlanningOccasion, or into null when its date
 * cannot be parsed. Every field has a default, so records with missing keys still decode, and
 * toOccasion then tidies the values.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire form of a planned session for one date. */
@Serializable
data class OccasionDto(
    val date: String? = null,
    val weekday: Int = 0,
    @SerialName("weekday_label") val weekdayLabel: String = "",
    @SerialName("session_id") val sessionId: Long = 0,
    @SerialName("session_name") val sessionName: String = "",
    @SerialName("program_ref") val programRef: String? = null,
    @SerialName("session_kind") val sessionKind: String? = null,
    @SerialName("session_note") val sessionNote: String? = null,
    @SerialName("from_declared_day") val fromDeclaredDay: Boolean = false,
    @SerialName("in_progress") val inProgress: Boolean = false,
) {
    fun toOccasion(): PlanningOccasion? {
        // If parseDateOrNull yields null, the whole occasion is dropped instead of being built
        // without a date.
        val occasionDate = parseDateOrNull(date) ?: return null
        // Weekday is clamped to 0..6, so 9 becomes 6 and -1 becomes 0; the label and the name lose
        // surrounding whitespace.
        return PlanningOccasion(
            date = occasionDate,
            weekday = weekday.coerceIn(0, 6),
            weekdayLabel = weekdayLabel.trim(),
            sessionId = sessionId,
            sessionName = sessionName.trim(),
            programRef = programRef.clean(),
            kind = SessionKind.of(sessionKind),
            note = sessionNote.clean(),
            fromDeclaredDay = fromDeclaredDay,
            inProgress = inProgress,
        )
    }
}
