package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.activity.DayEnergyDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One day of `GET /api/health/activity`: the totals merged from every source, per field. */
@Serializable
internal data class MergedActivityDto(
    val date: String = "",
    val steps: Int? = null,
    @SerialName("active_kcal") val activeKcal: Double? = null,
    @SerialName("total_kcal") val totalKcal: Double? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    @SerialName("active_minutes") val activeMinutes: Int? = null,
    val floors: Int? = null,
    /** Field name → the app or source it was taken from. */
    @SerialName("field_sources") val fieldSources: Map<String, String> = emptyMap(),
    val energy: DayEnergyDto? = null,
)
