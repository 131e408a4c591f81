/*
 * Pairs a PlanningOccasion with its reason, optional earliest instant and today flag.
 */
package fr.sytavio.lifetrack.data.training

import java.time.Instant
import java.time.LocalDate

/**
 * Next planned occasion for a program/session.
 */
data class PlanningNext(
    val occasion: PlanningOccasion,
    val reason: String,
    val notBefore: Instant? = null,
    val isToday: Boolean = false,
) {
    /**
     * Computed getters forward to occasion, so they always match it after copy.
     */
    val date: LocalDate get() = occasion.date
    val sessionId: Long get() = occasion.sessionId
    val sessionName: String get() = occasion.sessionName
    val weekdayLabel: String get() = occasion.weekdayLabel
}
