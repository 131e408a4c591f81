/*
 * Holds a planning program decoded from snake_case keys and converts it into a PlanningProgram,
 * normalizing values on the way.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the input decode without failing.
 */
@Serializable
data class PlanningProgramDto(
    @SerialName("plan_id") val planId: Long = 0,
    @SerialName("program_id") val programId: String? = null,
    val name: String = "",
    @SerialName("sessions_per_week") val sessionsPerWeek: Int? = null,
    @SerialName("weekly_sessions") val weeklySessions: Int = 0,
    @SerialName("min_gap_hours") val minGapHours: Int? = null,
    @SerialName("session_minutes") val sessionMinutes: Int? = null,
) {
    /**
     * Optional counts that are not positive become null, so a sessions_per_week of 0 maps to null,
     * while a weekly_sessions of -2 is clamped to 0 instead.
     */
    fun toProgram(): PlanningProgram =
        PlanningProgram(
            planId = planId,
            name = name.trim(),
            programRef = programId.clean(),
            sessionsPerWeek = sessionsPerWeek?.takeIf { it > 0 },
            weeklySessions = weeklySessions.coerceAtLeast(0),
            minGapHours = minGapHours?.takeIf { it > 0 },
            sessionMinutes = sessionMinutes?.takeIf { it > 0 },
        )
}
