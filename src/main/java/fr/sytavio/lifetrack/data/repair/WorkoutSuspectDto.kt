package fr.sytavio.lifetrack.data.repair

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Champs en snake_case côté JSON -> @SerialName.
 */
@Serializable
data class WorkoutSuspectDto(
    val id: Long = 0,
    @SerialName("external_id")
    val externalId: String? = null,
    val source: String = "",
    @SerialName("started_at")
    val startedAt: String? = null,
    @SerialName("ended_at")
    val endedAt: String? = null,
    @SerialName("duration_s")
    val durationS: Long = 0,
    @SerialName("sport_type")
    val sportType: String = "other",
    @SerialName("sport_label")
    val sportLabel: String? = null,
    val kcal: Double? = null,
    @SerialName("kcal_per_min")
    val kcalPerMin: Double? = null,
    @SerialName("expected_min_kcal")
    val expectedMinKcal: Double = 0.0,
    val reason: String = "",
)
