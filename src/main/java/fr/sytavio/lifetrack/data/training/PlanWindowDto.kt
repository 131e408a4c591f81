/*
 * Converts deserialized day plans into upcoming training days, skipping any whose conversion
 * returns null.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.Serializable

@Serializable
internal data class PlanWindowDto(
    val days: List<DayPlanDto> = emptyList()
) {
    fun toUpcoming(): List<TrainingUpcomingDay> = days.mapNotNull { it.toUpcoming() }
}
