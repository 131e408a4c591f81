/*
 * Holds one weigh-in as sent over JSON with snake_case keys, and converts it into the domain
 * WeighIn, dropping any record that lacks a usable timestamp or weight.
 */
package fr.sytavio.lifetrack.data.weight

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload missing any key still deserializes, and the gaps are
 * checked only at conversion.
 */
@Serializable
data class WeighInDto(
    val id: Long = 0,
    @SerialName("measured_at") val measuredAt: String? = null,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("body_fat_pct") val bodyFatPct: Double? = null,
    @SerialName("muscle_mass_kg") val muscleMassKg: Double? = null,
    @SerialName("water_pct") val waterPct: Double? = null,
    val note: String? = null,
    val source: String = "",
    val comparison: WeightComparisonDto? = null,
) {
    /**
     * Maps to the domain [WeighIn], or null when the payload is unusable
     * (no timestamp or no weight).
     */
    fun toWeighIn(): WeighIn? {
        // A timestamp that fails to parse counts the same as a missing one.
        val at = parseInstantLenient(measuredAt) ?: return null
        val kg = weightKg ?: return null
        // A blank note becomes null, while source is only trimmed and so may stay empty.
        return WeighIn(
            id = id,
            measuredAt = at,
            weightKg = kg,
            bodyFatPct = bodyFatPct,
            muscleMassKg = muscleMassKg,
            waterPct = waterPct,
            note = note?.trim()?.takeIf { it.isNotEmpty() },
            source = source.trim(),
            comparison = comparison?.toComparison(),
        )
    }
}
