package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Pré-remplissage sérialisé (clés snake_case). */
@Serializable
data class LivePrefillDto(
    @SerialName("weight_kg") val weightKg: Double? = null,
    val reps: Int? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("speed_kmh") val speedKmh: Double? = null,
    val level: String? = null,
    val source: String? = null,
    val label: String? = null,
) {
    /** Les valeurs numériques nulles ou négatives sont ignorées. */
    fun toPrefill(): LivePrefill = LivePrefill(
        weightKg = weightKg?.takeIf { it > 0 },
        reps = reps?.takeIf { it > 0 },
        durationS = durationS?.takeIf { it > 0 },
        speedKmh = speedKmh?.takeIf { it > 0 },
        level = level.clean(),
        source = source.clean(),
        label = label.clean(),
    )
}
