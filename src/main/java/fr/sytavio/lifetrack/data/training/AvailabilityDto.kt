package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.Serializable

/**
 * Disponibilité planning.
 * `weekdays` : jours 0..6 ; `labels` : créneaux lisibles.
 * `source` : manual|programme|none, sinon inconnu.
 * Tous les champs ont un défaut.
 */
@Serializable
data class AvailabilityDto(
    val weekdays: List<Int> = emptyList(),
    val labels: List<String> = emptyList(),
    val source: String = "",
    val note: String = "",
) {
    /**
     * Days outside 0..6 and duplicates are dropped, then sorted: [7, 3, 1, 3] gives [1, 3]; labels
     * whose clean() is null are dropped.
     */
    fun toAvailability(): PlanningAvailability =
        PlanningAvailability(
            weekdays = weekdays.filter { it in 0..6 }.distinct().sorted(),
            labels = labels.mapNotNull { it.clean() },
            source = AvailabilitySource.of(source),
            note = note.trim(),
        )
}
