/*
 * Holds bmrKcal and maintenanceKcal; each decodes to null when its snake_case JSON key is missing.
 */
package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalorieMarkersDto(
    @SerialName("bmr_kcal") val bmrKcal: Double? = null,
    @SerialName("maintenance_kcal") val maintenanceKcal: Double? = null,
)
