/*
 * Holds one day's training session decoded with snake_case keys, where absent fields take
 * defaults, and converts it into a TrainingDaySession.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DaySessionDto(
    @SerialName("session_id") val sessionId: Long = 0,
    val name: String = "",
    val kind: String? = null,
    @SerialName("program_ref") val programRef: String? = null,
    val focus: String? = null,
    val warmup: String? = null,
    val note: String? = null,
    @SerialName("planned_count") val plannedCount: Int = 0,
    @SerialName("done_count") val doneCount: Int = 0,
) {
    fun toSession(): TrainingDaySession? {
        // If clean() yields null for the name, the whole session is dropped and null returned.
        val n = name.clean() ?: return null
        // Negative counts are raised to zero, so -3 becomes 0.
        return TrainingDaySession(
            sessionId = sessionId,
            name = n,
            kind = SessionKind.of(kind),
            programRef = programRef.clean(),
            focus = focus.clean(),
            warmup = warmup.clean(),
            note = note.clean(),
            plannedCount = plannedCount.coerceAtLeast(0),
            doneCount = doneCount.coerceAtLeast(0),
        )
    }
}
