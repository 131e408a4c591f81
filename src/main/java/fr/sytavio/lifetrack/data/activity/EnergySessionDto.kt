package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire mirror of `EnergySession` with snake_case field names; blank labels and empty texts map to null. */
@Serializable
data class EnergySessionDto(
    @SerialName("workout_id") val workoutId: Long = 0L,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("sport_type") val sportType: String = "other",
    @SerialName("sport_label") val sportLabel: String? = null,
    val kcal: Double? = null,
    @SerialName("window_active_kcal") val windowActiveKcal: Double? = null,
    @SerialName("contribution_kcal") val contributionKcal: Double? = null,
    val basis: String? = null,
    val source: String? = null,
    @SerialName("counted_kcal") val countedKcal: Double = 0.0,
) {
    /**
     * Timestamps go through `parseInstantLenient`. Each text field is trimmed before the emptiness
     * check, so a sportLabel of "  " becomes null and " gps " becomes "gps". Kcal values pass
     * through unchanged, so a null kcal stays null.
     */
    fun toDomain(): EnergySession = EnergySession(
        workoutId = workoutId,
        startedAt = parseInstantLenient(startedAt),
        endedAt = parseInstantLenient(endedAt),
        sportType = sportType,
        sportLabel = sportLabel?.trim()?.takeIf { it.isNotBlank() },
        kcal = kcal,
        windowActiveKcal = windowActiveKcal,
        contributionKcal = contributionKcal,
        basis = basis?.trim()?.takeIf { it.isNotEmpty() },
        source = source?.trim()?.takeIf { it.isNotEmpty() },
        countedKcal = countedKcal,
    )
}
