package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire form of the reminder schedule. [toSchedule] maps it to [ReminderSchedule], falling back to
 * the epoch for timestamps or dates that don't parse and dropping items that don't convert.
 */
@Serializable
internal data class ReminderScheduleDto(
    val tz: String = "",
    val now: String? = null,
    val from: String? = null,
    val to: String? = null,
    val enabled: Boolean = false,
    val settings: ReminderSettingsDto = ReminderSettingsDto(),
    val items: List<ReminderOccurrenceDto> = emptyList(),
    @SerialName("due_count") val dueCount: Int = 0,
    val note: String = "",
) {
    fun toSchedule(): ReminderSchedule {
        // The zone ID is only trimmed here, not checked.
        val tzId = tz.trim()
        val nowInstant = parseInstantLenient(now) ?: Instant.EPOCH
        // Each bound falls back on its own, so one unparseable bound becomes the epoch day while
        // the other keeps its parsed date.
        val fromDay = parseDateOrNull(from) ?: EPOCH_DAY
        val toDay = parseDateOrNull(to) ?: EPOCH_DAY
        val s = settings.toSettings()
        // Items whose toOccurrence returns null are dropped before sorting. sortedBy is stable, so
        // occurrences with equal scheduledFor keep their wire order.
        val occurrences = items.mapNotNull { it.toOccurrence() }.sortedBy { it.scheduledFor }
        return ReminderSchedule(tzId, nowInstant, fromDay, toDay, enabled, s, occurrences, note.trim())
    }
}
