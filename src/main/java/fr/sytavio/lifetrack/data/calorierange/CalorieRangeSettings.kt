/*
 * Holds calorie-range settings, clamps a chosen precision percentage between minPct and maxPct,
 * and picks the preview zone nearest to it.
 */
package fr.sytavio.lifetrack.data.calorierange

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.ClosedFloatingPointRange

data class CalorieRangeSettings(
    val precisionPct: Double,
    val followsActivity: Boolean,
    val cheatDayMode: CheatDayMode,
    val cheatDayKcal: Int?,
    val minPct: Double,
    val maxPct: Double,
    val stepPct: Double = 0.5,
    val previewTargetKcal: Double? = null,
    val preview: List<CalorieZonePreview> = emptyList(),
) {
    /** Bornes toujours croissantes, avec au moins 1 point d'écart. */
    val range: ClosedFloatingPointRange<Float>
        get() = minPct.toFloat()..maxOf(minPct + 1, maxPct).toFloat()

    /**
     * Clamps in two steps, e.g. with UNKNOWN's 1..15, 20 gives 15 and 0.5 gives 1.
     */
    fun withinBounds(value: Double): Double = min(max(value, minPct), maxPct)

    /**
     * Returns null when preview is empty; on equal distances the first listed zone wins.
     */
    fun previewFor(value: Double): CalorieZonePreview? =
        preview.minByOrNull { abs(it.precisionPct - value) }

    companion object {
        /**
         * Its preview is empty, so previewFor always returns null here.
         */
        val UNKNOWN = CalorieRangeSettings(
            precisionPct = 5.0,
            followsActivity = true,
            cheatDayMode = CheatDayMode.DEFAULT,
            cheatDayKcal = null,
            minPct = 1.0,
            maxPct = 15.0,
        )
    }
}
