/*
 * Builds a TrainingDay from the serialized training-today payload. It orders the items, converts
 * the sessions, and derives the plan name, session label and rest-day flag from them, using the
 * payload's date when it parses and the caller's fallback date otherwise.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrainingTodayDto(
    val date: String? = null,
    val status: String? = null,
    @SerialName("planned_count") val plannedCount: Int = 0,
    @SerialName("done_count") val doneCount: Int = 0,
    val sessions: List<DaySessionDto> = emptyList(),
    val items: List<PlannedItemDto> = emptyList(),
    val plans: List<PlanSummaryDto> = emptyList(),
    @SerialName("extra_completions") val extraCompletions: List<CompletionDto> = emptyList(),
    @SerialName("auto_tick_rule") val autoTickRule: String? = null,
    val tz: String? = null,
) {
    fun toTrainingDay(
        fallbackDate: LocalDate,
        upcoming: List<TrainingUpcomingDay> = emptyList(),
    ): TrainingDay {
        // Items are ordered by their order field before anything reads them, so the first item
        // with a non-null cleaned plan name wins and the returned items keep that order.
        val sortedItems = items.sortedBy { it.order }
        // Sessions whose conversion yields null are dropped.
        val sortedSessions = sessions.mapNotNull { it.toSession() }

        val today = parseDateOrNull(date) ?: fallbackDate
        val planName = sortedItems.firstNotNullOfOrNull { it.planName.clean() }
            ?: plans.firstNotNullOfOrNull { it.name.clean() }
        // Session names, falling back to the planned items' session names when no session was logged
        val sessionLabel = sortedSessions.map { it.name }
            .ifEmpty { sortedItems.mapNotNull { it.sessionName.clean() } }
            .distinct()
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" + ")
        // A rest day needs plans but no scheduled items; with no plans at all, an empty day is not
        // a rest day.
        val isRestDay = sortedItems.isEmpty() && plans.isNotEmpty()

        return TrainingDay(
            today,
            planName,
            sessionLabel,
            isRestDay,
            sortedItems.mapNotNull { it.toItem() },
            sortedSessions,
            upcoming,
            extraCompletions.mapNotNull { it.toExtra() },
            autoTickRule.clean(),
        )
    }
}
