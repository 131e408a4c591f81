/*
 * Value holder for a plan's name, start and optional end dates, notes, sessions and optional
 * superseded plan id.
 */
package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

data class PlanDraft(
    val name: String,
    val startsOn: LocalDate,
    val endsOn: LocalDate?,
    val notes: String?,
    val sessions: Map<Int, Long>,
    val supersedePlanId: Long? = null,
)
