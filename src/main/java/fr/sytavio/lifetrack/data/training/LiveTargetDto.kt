/*
 * Holds a live training target decoded from snake_case JSON and converts it to a LiveTarget,
 * turning numeric values outside their accepted range into null.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a key missing from the JSON decodes as null, or as false for
 * is_unilateral.
 */
@Serializable
data class LiveTargetDto(
    val sets: Int? = null,
    @SerialName("rep_min") val repMin: Int? = null,
    @SerialName("rep_max") val repMax: Int? = null,
    @SerialName("rep_unit") val repUnit: String? = null,
    @SerialName("rep_unit_label") val repUnitLabel: String? = null,
    val reps: Int? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    @SerialName("rest_s") val restS: Int? = null,
    @SerialName("is_unilateral") val isUnilateral: Boolean = false,
    val text: String? = null
) {
    /**
     * Zero is kept for repMin, repMax and reps but dropped for sets, weight, duration and rest:
     * sets = 0 becomes null while reps = 0 stays 0.
     */
    fun toTarget() = LiveTarget(
        sets = sets?.takeIf { it > 0 },
        repMin = repMin?.takeIf { it >= 0 },
        repMax = repMax?.takeIf { it >= 0 },
        repUnit = LiveRepUnit.of(repUnit),
        repUnitLabel = repUnitLabel.clean(),
        reps = reps?.takeIf { it >= 0 },
        weightKg = weightKg?.takeIf { it > 0.0 },
        durationS = durationS?.takeIf { it > 0 },
        restS = restS?.takeIf { it > 0 },
        isUnilateral = isUnilateral,
        text = text.clean()
    )
}
