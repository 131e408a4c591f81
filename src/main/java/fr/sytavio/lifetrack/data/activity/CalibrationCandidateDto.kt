package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Séance candidate à la calibration.
 * Tous les champs ont une valeur par défaut : un item sans workout_id est
 * simplement écarté (toDomain() renvoie null), sans bloquer le lot complet.
 */
@Serializable
data class CalibrationCandidateDto(
    @SerialName("workout_id") val workoutId: Long = 0L,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("sport_type") val sportType: String = "other",
    @SerialName("sport_label") val sportLabel: String? = null,
    @SerialName("measured_kcal") val measuredKcal: Double = 0.0,
    @SerialName("duration_s") val durationS: Int = 0,
    @SerialName("avg_speed_kmh") val avgSpeedKmh: Double? = null,
    @SerialName("already_calibrated") val alreadyCalibrated: Boolean = false,
    @SerialName("sport_type_is_declared") val sportTypeIsDeclared: Boolean = false,
    @SerialName("rest_kcal") val restKcal: Double = 0.0,
    @SerialName("rest_label") val restLabel: String? = null,
) {
    /**
     * Both timestamps are handed to parseInstantLenient, so how null or malformed dates are
     * handled is decided there, not here.
     */
    fun toDomain(): CalibrationCandidate? {
        // 0 is the decoding default for a missing workout_id, so it stands for absent; an explicit
        // id of 0 is rejected as well.
        if (workoutId == 0L) return null
        // Labels that are empty after trimming become null, so "  " gives null. A negative
        // restKcal such as -12.5 is raised to 0.0. measuredKcal and the other numbers pass through
        // unchanged.
        return CalibrationCandidate(
            workoutId = workoutId,
            startedAt = parseInstantLenient(startedAt),
            endedAt = parseInstantLenient(endedAt),
            sportType = sportType,
            sportLabel = sportLabel?.trim()?.takeIf { it.isNotBlank() },
            measuredKcal = measuredKcal,
            durationS = durationS,
            avgSpeedKmh = avgSpeedKmh,
            alreadyCalibrated = alreadyCalibrated,
            sportTypeIsDeclared = sportTypeIsDeclared,
            restKcal = restKcal.coerceAtLeast(0.0),
            restLabel = restLabel?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
}
