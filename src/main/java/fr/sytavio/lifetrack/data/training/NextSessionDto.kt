/*
 * Turns a decoded next-session payload with snake_case keys into a PlanningNext value. toNext
 * copies the session fields into an OccasionDto and converts it, and it builds PlanningNext only
 * when that conversion succeeds.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits a key still decodes.
 */
@Serializable
data class NextSessionDto(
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
    val reason: String = "",
    @SerialName("not_before") val notBefore: String? = null,
    @SerialName("is_today") val isToday: Boolean = false,
) {
    /** `null` si la prochaine occasion est inexploitable (défensif). */
    fun toNext(): PlanningNext? {
        // The Elvis return aborts the whole conversion when toOccasion yields null, so reason,
        // notBefore and isToday are then dropped as well.
        val occasion = OccasionDto(
            date = date,
            weekday = weekday,
            weekdayLabel = weekdayLabel,
            sessionId = sessionId,
            sessionName = sessionName,
            programRef = programRef,
            sessionKind = sessionKind,
            sessionNote = sessionNote,
            fromDeclaredDay = fromDeclaredDay,
            inProgress = inProgress,
        ).toOccasion() ?: return null

        // reason is trimmed, so "  rest " becomes "rest". notBefore is handed to
        // parseInstantLenient as is, even when it is null.
        return PlanningNext(
            occasion = occasion,
            reason = reason.trim(),
            notBefore = parseInstantLenient(notBefore),
            isToday = isToday,
        )
    }
}
