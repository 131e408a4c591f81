package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload d'une séance d'exercice.
 *
 * `start_time` et `exercise_type` sont obligatoires ; les autres champs
 * valent `null` par défaut.
 *
 * Les clés `@SerialName` sont en snake_case même si les champs Kotlin sont
 * en camelCase.
 */
@Serializable
data class ExerciseSessionPayload(
    /** Début de la séance. */
    @SerialName("start_time") val startTime: String,
    /** Fin de la séance. `null` = seule une heure de début est connue. */
    @SerialName("end_time") val endTime: String? = null,
    /** Durée de la séance, en secondes. `null` = inconnue. */
    @SerialName("duration_s") val durationSeconds: Long? = null,
    /** Type d'exercice. */
    @SerialName("exercise_type") val exerciseType: String,
    /** Énergie consommée pendant la séance, en kcal. `null` = inconnue. */
    @SerialName("energy_kcal") val energyKcal: Double? = null,
    /** Distance totale de la séance, en mètres. `null` = inconnue ou non applicable. */
    @SerialName("distance_m") val distanceMeters: Int? = null,
    /** Pas totaux de la séance. `null` = inconnu ou non applicable. */
    @SerialName("steps") val steps: Int? = null,
    /** Fréquence cardiaque moyenne durant la séance, en bpm. */
    @SerialName("avg_hr") val avgHeartRate: Int? = null,
    /** Fréquence cardiaque max atteinte durant la séance, en bpm. */
    @SerialName("max_hr") val maxHeartRate: Int? = null,
    /** Énergie active sur la fenêtre de la séance, en kcal. */
    @SerialName("window_active_kcal") val windowActiveKcal: Double? = null,
    /** Énergie totale sur la fenêtre de la séance, en kcal. */
    @SerialName("window_total_kcal") val windowTotalKcal: Double? = null,
    /** `true` = les kcal de la séance sont estimées plutôt que mesurées. */
    @SerialName("kcal_is_derived") val kcalIsDerived: Boolean? = null,
    /** Nom lisible de la séance. `null` = séance sans nom. */
    @SerialName("title") val title: String? = null,
    /** Application d'origine de la séance. */
    @SerialName("origin_app") val originApp: String? = null,
)
