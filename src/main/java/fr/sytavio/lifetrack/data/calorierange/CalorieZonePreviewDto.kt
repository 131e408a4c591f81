/*
 * Decodes a calorie-zone preview from snake_case JSON and maps it onto CalorieZonePreview. The two
 * green half-width fields fall back to 0.0 and false when the payload omits them.
 */
package fr.sytavio.lifetrack.data.calorierange

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalorieZonePreviewDto(
    @SerialName("precision_pct") val precisionPct: Double,
    @SerialName("green_low_kcal") val greenLowKcal: Double,
    @SerialName("green_high_kcal") val greenHighKcal: Double,
    @SerialName("orange_low_kcal") val orangeLowKcal: Double,
    @SerialName("orange_high_kcal") val orangeHighKcal: Double,
    @SerialName("red_low_kcal") val redLowKcal: Double,
    @SerialName("red_high_kcal") val redHighKcal: Double,
    @SerialName("green_half_width_raw_kcal") val halfWidthRawKcal: Double = 0.0,
    @SerialName("green_half_width_floor_applied") val floorApplied: Boolean = false
) {
    /**
     * Arguments are positional, so their order must match CalorieZonePreview's constructor.
     * Swapping two same-typed Doubles here would compile yet misplace values.
     */
    fun toPreview() = CalorieZonePreview(
        precisionPct, greenLowKcal, greenHighKcal, orangeLowKcal, orangeHighKcal,
        redLowKcal, redHighKcal, halfWidthRawKcal, floorApplied
    )
}
