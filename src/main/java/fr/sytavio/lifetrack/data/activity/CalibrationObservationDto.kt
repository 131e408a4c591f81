package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO wire d'une observation de calibrage. Champs snake_case alignés sur le JSON serveur.
 *
 * `workout_id`, `workout_started_at` et `avg_speed_kmh` sont nullable.
 *
 * - [referenceBasis] : base de référence utilisée pour scorer ce workout, convertie via
 *   [ReferenceBasis.ofWire].
 * - [factorIfTotal] / [factorIfActive] : facteur recalculé dans les deux bases, nullable.
 * - [factorIfTotalLabel] / [factorIfActiveLabel] : libellés UI associés.
 * - [referenceActiveKcal] : référence active ; retombe sur [referenceKcal] si absente.
 */
@Serializable
data class CalibrationObservationDto(
    val id: Long = 0L,
    @SerialName("workout_id") val workoutId: Long? = null,
    @SerialName("workout_started_at") val workoutStartedAt: String? = null,
    @SerialName("sport_type") val sportType: String = "other",
    @SerialName("sport_type_at_capture") val sportTypeAtCapture: String = "other",
    @SerialName("reference_kcal") val referenceKcal: Double = 0.0,
    @SerialName("measured_kcal") val measuredKcal: Double = 0.0,
    @SerialName("measured_kcal_at_capture") val measuredKcalAtCapture: Double = 0.0,
    @SerialName("measured_changed") val measuredChanged: Boolean = false,
    @SerialName("avg_speed_kmh") val avgSpeedKmh: Double? = null,
    val factor: Double = 1.0,
    @SerialName("factor_label") val factorLabel: String = "",
    val label: String = "",
    @SerialName("workout_missing") val workoutMissing: Boolean = false,
    // ── Dual-factor + reference basis (tous nullable / safe-default) ──
    @SerialName("reference_basis") val referenceBasis: String? = null,
    @SerialName("rest_kcal") val restKcal: Double = 0.0,
    @SerialName("rest_label") val restLabel: String? = null,
    @SerialName("reference_active_kcal") val referenceActiveKcal: Double? = null,
    @SerialName("factor_if_total") val factorIfTotal: Double? = null,
    @SerialName("factor_if_active") val factorIfActive: Double? = null,
    @SerialName("factor_if_total_label") val factorIfTotalLabel: String? = null,
    @SerialName("factor_if_active_label") val factorIfActiveLabel: String? = null,
    @SerialName("usable") val usable: Boolean = true,
) {
    // Maps the wire DTO to the domain model. Values that are optional on the wire are filled
    // differently. referenceActiveKcal falls back to referenceKcal, so an absent value with
    // referenceKcal 400.0 gives 400.0. factorIfActive falls back to factor. factorIfTotal has no
    // fallback and stays null. Optional labels are trimmed, and a blank one becomes null. The
    // exception is factorIfActiveLabel, which falls back to the trimmed factorLabel and so is
    // never null, though it can be "" when factorLabel is empty. factorLabel and label are always
    // trimmed. restKcal is clamped, so -12.5 becomes 0.0. The raw workoutStartedAt string goes
    // through parseInstantLenient.
    fun toDomain(): CalibrationObservation = CalibrationObservation(
        id = id,
        workoutId = workoutId,
        workoutStartedAt = parseInstantLenient(workoutStartedAt),
        sportType = sportType,
        sportTypeAtCapture = sportTypeAtCapture,
        referenceKcal = referenceKcal,
        measuredKcal = measuredKcal,
        measuredKcalAtCapture = measuredKcalAtCapture,
        measuredChanged = measuredChanged,
        avgSpeedKmh = avgSpeedKmh,
        factor = factor,
        factorLabel = factorLabel.trim(),
        label = label.trim(),
        workoutMissing = workoutMissing,
        referenceBasis = ReferenceBasis.ofWire(referenceBasis),
        // Les valeurs négatives sont ramenées à 0.
        restKcal = restKcal.coerceAtLeast(0.0),
        restLabel = restLabel?.takeIf { it.trim().isNotEmpty() }?.trim(),
        referenceActiveKcal = referenceActiveKcal ?: referenceKcal,
        factorIfTotal = factorIfTotal,
        factorIfActive = factorIfActive ?: factor,
        factorIfTotalLabel = factorIfTotalLabel?.takeIf { it.trim().isNotEmpty() }?.trim(),
        // Un label absent ou vide retombe sur `factorLabel` (trimé).
        factorIfActiveLabel = factorIfActiveLabel?.takeIf { it.trim().isNotEmpty() }?.trim()
            ?: factorLabel.trim(),
        usable = usable,
    )
}
