/*
 * Holds green, orange and red kilocalorie bounds alongside their precision percentage, a raw
 * half-width and a floor flag.
 */
package fr.sytavio.lifetrack.data.calorierange

import kotlin.math.roundToInt

data class CalorieZonePreview(
    val precisionPct: Double,
    val greenLowKcal: Double,
    val greenHighKcal: Double,
    val orangeLowKcal: Double,
    val orangeHighKcal: Double,
    val redLowKcal: Double,
    val redHighKcal: Double,
    val halfWidthRawKcal: Double = 0.0,
    val floorApplied: Boolean = false,
) {
    /**
     * Rounds each green bound to the nearest Int, so 1799.5 becomes 1800; a NaN bound throws.
     */
    val greenBand: IntRange get() =
        IntRange(greenLowKcal.roundToInt(), greenHighKcal.roundToInt())

    /**
     * Derived from the green bounds alone, so 1800..2200 gives 200, which can differ from
     * halfWidthRawKcal.
     */
    val halfWidthKcal: Double get() = (greenHighKcal - greenLowKcal) / 2.0
}
