package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

data class TrainingDay(
    val date: LocalDate,
    val planName: String?,
    val sessionName: String?,
    val restDay: Boolean,
    val items: List<TrainingItem>,
    val sessions: List<TrainingDaySession> = emptyList(),
    val upcoming: List<TrainingUpcomingDay> = emptyList(),
    val extras: List<TrainingExtraCompletion> = emptyList(),
    val autoTickRule: String? = null,
) {
    val doneCount: Int get() = items.count { it.done }
    /**
     * Without isNotEmpty(), all() would return true on an empty list, so a day with no items would
     * count as complete.
     */
    val isComplete: Boolean get() = items.isNotEmpty() && items.all { it.done }

    /**
     * Exos groupés par séance, dans l'ordre de [sessions] ; les séances sans exo sont omises.
     * Les exos dont la séance ne figure pas dans [sessions] forment un dernier groupe sans session.
     */
    val grouped: List<TrainingDayGroup>
        get() {
            val byId = items.groupBy { it.sessionId }
            return buildList {
                // A sessionId listed twice in sessions adds its group twice.
                sessions.forEach { s ->
                    byId[s.sessionId]?.takeIf { it.isNotEmpty() }?.let { add(TrainingDayGroup(s, it)) }
                }
                val sessionIds = sessions.map { it.sessionId }.toSet()
                // Orphans keep their order from items.
                val orphans = items.filter { it.sessionId !in sessionIds }
                if (orphans.isNotEmpty()) add(TrainingDayGroup(null, orphans))
            }
        }
}
