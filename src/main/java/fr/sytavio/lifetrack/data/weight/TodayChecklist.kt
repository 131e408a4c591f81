/*
 * Holds one day's items and per-kind streaks, all defaulting to empty.
 */
package fr.sytavio.lifetrack.data.weight

import java.time.LocalDate

data class TodayChecklist(
    val date: LocalDate? = null,
    val items: List<TodayItem> = emptyList(),
    val streaks: Map<ScheduleKind, Streak> = emptyMap(),
) {
    /**
     * The first matching item wins, and null is returned when none matches.
     */
    fun get(kind: ScheduleKind): TodayItem? = items.firstOrNull { it.kind == kind }
    val isEmpty: Boolean get() = items.isEmpty()
}
