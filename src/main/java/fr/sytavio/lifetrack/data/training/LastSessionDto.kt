/*
 * Turns a received last-session payload into a PlanningLastSession, discarding the whole record
 * when its date cannot be parsed.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LastSessionDto(
    val date: String? = null,
    @SerialName("session_id") val sessionId: Long? = null,
    @SerialName("session_name") val sessionName: String? = null,
) {
    fun toLastSession(): PlanningLastSession? {
        // Without a parseable date no session is returned at all, even if an id or name is
        // present.
        val parsed = parseDateOrNull(date) ?: return null
        // Non-positive ids become null.
        return PlanningLastSession(
            date = parsed,
            sessionId = sessionId?.takeIf { it > 0 },
            sessionName = sessionName.clean(),
        )
    }
}
