package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * One planning entry: a program/session on a given date and weekday.
 */
data class PlanningOccasion(
    val date: LocalDate,
    val weekday: Int,
    val weekdayLabel: String,
    val sessionId: Long,
    val sessionName: String,
    val programRef: String? = null,
    val kind: SessionKind? = null,
    val note: String? = null,
    val fromDeclaredDay: Boolean = false,
    val inProgress: Boolean = false,
)
