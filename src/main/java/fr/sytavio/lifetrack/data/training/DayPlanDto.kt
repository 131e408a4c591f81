/*
 * Maps a serialized day plan to a TrainingUpcomingDay, yielding null when parseDateOrNull gives no
 * date and flagging days without planned items as rest days.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DayPlanDto(
    val date: String? = null,
    val status: String? = null,
    @SerialName("planned_count") val plannedCount: Int = 0,
    val sessions: List<DaySessionDto> = emptyList(),
    val items: List<PlannedItemDto> = emptyList(),
) {
    fun toUpcoming(): TrainingUpcomingDay? {
        val parsedDate = parseDateOrNull(date) ?: return null
        // A negative planned_count is clamped, so -2 gives itemCount 0 and restDay true.
        val count = plannedCount.coerceAtLeast(0)
        // Session names come from the sessions, or from the planned items when no session has one.
        val sessionNames = sessions.mapNotNull { it.name.clean() }.ifEmpty {
            items.mapNotNull { it.sessionName.clean() }
        }.distinct().takeIf { it.isNotEmpty() }
        return TrainingUpcomingDay(
            date = parsedDate,
            sessionName = sessionNames?.joinToString(" + "),
            itemCount = count,
            restDay = count <= 0,
        )
    }
}
