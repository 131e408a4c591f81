/*
 * Holds one in-progress training session: a summary with its identity, plus progress counters,
 * rest state, items and sets not tied to any item. Lookups by session item id go through item, and
 * nameOf reuses it.
 */
package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

data class LiveSession(
    val summary: LiveSessionSummary,
    val focus: String? = null,
    val warmup: String? = null,
    val currentItemId: Long? = null,
    val isComplete: Boolean = false,
    val setsDone: Int = 0,
    val setsPlanned: Int? = null,
    val exercisesDone: Int = 0,
    val exercisesTotal: Int = 0,
    val volumeKg: Double? = null,
    val rest: LiveRest = LiveRest(),
    val items: List<LiveItem> = emptyList(),
    /** Sets not attached to any item. */
    val unlinkedSets: List<LiveSet> = emptyList(),
) {
    /**
     * These accessors read through to summary, so it stays the single source of id, state, name,
     * day and mode.
     */
    val id: Long get() = summary.id
    val state: LiveSessionState get() = summary.state
    val name: String get() = summary.sessionName
    val day: LocalDate get() = summary.day
    val mode: LiveSessionMode get() = summary.mode

    val isMinimal: Boolean get() = mode == LiveSessionMode.MINIMAL

    /** First item whose session item id matches [id]; a null id matches nothing. */
    fun item(id: Long?): LiveItem? = items.firstOrNull { it.sessionItemId == id }

    /**
     * Null when no item matches, which includes a null itemId.
     */
    fun nameOf(itemId: Long?): String? = item(itemId)?.exerciseName
}
