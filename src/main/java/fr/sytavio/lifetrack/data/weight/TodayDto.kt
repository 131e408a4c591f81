/*
 * Deserializes the day's checklist payload and converts it into the TodayChecklist model; every
 * field falls back to a default when absent from the input.
 */
package fr.sytavio.lifetrack.data.weight

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class TodayDto(
    val date: String? = null,
    val items: List<TodayItemDto> = emptyList(),
    val streaks: Map<String, StreakDto> = emptyMap(),
) {
    fun toChecklist(): TodayChecklist = TodayChecklist(
        date = date?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
        items = items.mapNotNull { it.toItem() },
        streaks = streaks.mapNotNull { (wire, dto) ->
            ScheduleKind.fromWire(wire)?.let { it to dto.toStreak() }
        }.toMap(),
    )
}
