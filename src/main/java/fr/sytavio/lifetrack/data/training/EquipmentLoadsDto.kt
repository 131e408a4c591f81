/*
 * Decodes an equipment load description from JSON with snake_case keys and turns it into the
 * domain EquipmentLoads through toLoads. Each field defaults to null, so any absent key decodes
 * without error and stays null.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EquipmentLoadsDto(
    @SerialName("min_kg") val minKg: Double? = null,
    @SerialName("max_kg") val maxKg: Double? = null,
    @SerialName("step_kg") val stepKg: Double? = null,
    @SerialName("weights_kg") val weightsKg: List<Double>? = null,
    @SerialName("bar_kg") val barKg: Double? = null,
    val plates: List<PlateDto>? = null,
    val levels: List<String>? = null,
    @SerialName("speed_min_kmh") val speedMinKmh: Double? = null,
    @SerialName("speed_max_kmh") val speedMaxKmh: Double? = null,
    @SerialName("speed_step_kmh") val speedStepKmh: Double? = null,
    @SerialName("incline_max_pct") val inclineMaxPct: Double? = null,
) {
    /**
     * Copies every field as is, except plates, which are converted one by one through
     * PlateDto.toPlate. A null plate list stays null rather than becoming empty.
     */
    fun toLoads(): EquipmentLoads = EquipmentLoads(
        minKg = minKg,
        maxKg = maxKg,
        stepKg = stepKg,
        weightsKg = weightsKg,
        barKg = barKg,
        plates = plates?.map { it.toPlate() },
        levels = levels,
        speedMinKmh = speedMinKmh,
        speedMaxKmh = speedMaxKmh,
        speedStepKmh = speedStepKmh,
        inclineMaxPct = inclineMaxPct,
    )
}
