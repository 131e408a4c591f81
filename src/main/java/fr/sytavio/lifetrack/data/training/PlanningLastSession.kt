package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * Latest recorded session for a program.
 */
data class PlanningLastSession(
    val date: LocalDate,
    val sessionId: Long? = null,
    val sessionName: String? = null,
)
