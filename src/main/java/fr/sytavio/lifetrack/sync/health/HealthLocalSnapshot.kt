package fr.sytavio.lifetrack.sync.health

import java.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * The shape of what got cached on this device, and when, plus the notes
 * from reads that didn't fully land.
 */
@Serializable
data class HealthLocalSnapshot(
    val days: List<DailyHealthSummary> = emptyList(),
    val notes: List<HealthReadNote> = emptyList(),
    val lastSeenEpochMs: Map<String, Long> = emptyMap(),
    val lastCounts: Map<String, Int> = emptyMap(),
    val trackedSignature: String? = null,
    /** Resting energy burn in kcal per day, when known. */
    val bmrKcalPerDay: Double? = null,
) {
    /** Data for a specific calendar day, if the store has a record for it. */
    fun day(date: LocalDate): DailyHealthSummary? =
        days.firstOrNull { it.day == date.toString() }

    /** True when no last-seen time is recorded for this type. */
    fun neverSeen(dataType: String): Boolean = dataType !in lastSeenEpochMs

    /**
     * Notes for this type, in stored order, or an empty list when none match. Matching is exact
     * string equality, so a type name that differs only in case matches nothing.
     */
    fun notesFor(dataType: String): List<HealthReadNote> =
        notes.filter { it.dataType == dataType }
}
