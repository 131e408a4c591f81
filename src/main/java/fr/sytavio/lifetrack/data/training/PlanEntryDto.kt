/*
 * Decodes one training plan entry from JSON with snake_case keys and a default for every field,
 * then maps it to TrainingPlanEntry.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanEntryDto(
    val id: Long = 0,
    val weekday: Int = 0,
    @SerialName("session_id") val sessionId: Long = 0,
    val session: SessionSummaryDto? = null,
    val position: Int = 0,
    @SerialName("weekday_declared") val weekdayDeclared: Boolean = false,
) {
    /**
     * The trimmed sessionName is null when the session or its name is absent or blank, so "  "
     * gives null.
     */
    fun toEntry() = TrainingPlanEntry(
        id = id,
        weekday = weekday,
        sessionId = sessionId,
        sessionName = session?.name?.trim()?.takeIf { it.isNotEmpty() },
        position = position,
        weekdayDeclared = weekdayDeclared,
    )
}
