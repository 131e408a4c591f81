package fr.sytavio.lifetrack.ui.components

import fr.sytavio.lifetrack.data.journal.CalorieRange
import fr.sytavio.lifetrack.data.journal.CalorieZone

/**
 * Pure model of the calorie gauge dial: where a reading sits on the arc, and the ordered
 * colour bands it is painted behind. Positions are normalized (`0` = start of the arc,
 * `0.5` = objective, `1` = end of the arc).
 */
object CalorieGauge {

    /** Fraction of each red half-span added past the red bounds so the gauge leaves a margin. */
    const val OUT_OF_RANGE_MARGIN: Double = 0.25

    // sqrt(2): a square inscribed in a circle of diameter d has side d / sqrt(2).
    private const val SQUARE_ROOT_OF_TWO = 1.4142135f

    /**
     * The arc is laid out in kcal between [minKcal, maxKcal] with the objective [targetKcal]
     * at its centre. That span is the two red bounds widened by [OUT_OF_RANGE_MARGIN] of
     * (target − redLow) below and of (redHigh − target) above. Returns null when the objective
     * or a red bound is missing, or when a red bound is not strictly on its side of the objective.
     */
    fun axis(range: CalorieRange): Pair<Double, Double>? {
        val target = range.targetKcal ?: return null
        val redLow = range.redLowKcal ?: return null
        val redHigh = range.redHighKcal ?: return null
        val halfLow = target - redLow
        val halfHigh = redHigh - target
        // Both red bounds must sit strictly on their side of the objective. This also keeps both
        // half-spans positive, so position never divides by zero.
        if (halfLow <= 0.0 || halfHigh <= 0.0) return null
        // For example, target 2000, red 1500 and 2600 give half-spans 500 and 600, so the axis
        // runs from 1375 to 2750.
        return (redLow - halfLow * OUT_OF_RANGE_MARGIN) to (redHigh + halfHigh * OUT_OF_RANGE_MARGIN)
    }

    /**
     * Normalized arc position of [kcal]: linear between each end and the objective, the knee on
     * the objective. null when the range or the reading is missing.
     */
    fun position(range: CalorieRange, kcal: Double?): Float? {
        val value = kcal ?: return null
        val target = range.targetKcal ?: return null
        val (minKcal, maxKcal) = axis(range) ?: return null
        // A reading equal to the objective takes this branch and lands exactly on 0.5. With the
        // example axis, 1500 maps to 0.5 − 500/625 × 0.5 = 0.1. Readings beyond an end clamp to 0
        // or 1.
        return if (value <= target) {
            val span = target - minKcal
            if (span <= 0.0) 0.5f
            else (0.5f - ((target - value) / span).toFloat() * 0.5f).coerceIn(0f, 0.5f)
        } else {
            val span = maxKcal - target
            if (span <= 0.0) 0.5f
            else (0.5f + ((value - target) / span).toFloat() * 0.5f).coerceIn(0.5f, 1f)
        }
    }

    /**
     * The seven zone bands, in position order (bounds ascending), skipping empty ones.
     * Empty when the range has no zones to show.
     */
    fun bands(range: CalorieRange): List<GaugeBand> {
        // The non-null assertions below assume every zone bound is set whenever hasZones is true.
        if (!range.hasZones) return emptyList()
        val (minKcal, maxKcal) = axis(range) ?: return emptyList()
        val cuts = listOf(
            minKcal to CalorieZone.OUT_LOW,
            range.redLowKcal!! to CalorieZone.RED_LOW,
            range.orangeLowKcal!! to CalorieZone.ORANGE_LOW,
            range.greenLowKcal!! to CalorieZone.IN_TARGET,
            range.greenHighKcal!! to CalorieZone.ORANGE_HIGH,
            range.orangeHighKcal!! to CalorieZone.RED_HIGH,
            range.redHighKcal!! to CalorieZone.OUT_HIGH,
        )
        // Each band runs from its own lower bound to the next bound up (the last to maxKcal).
        val uppers = cuts.drop(1).map { it.first } + maxKcal
        return cuts.mapIndexedNotNull { i, (lower, zone) ->
            val start = position(range, lower) ?: return@mapIndexedNotNull null
            val end = position(range, uppers[i]) ?: return@mapIndexedNotNull null
            // Bands with equal or out-of-order bounds, or bands squeezed together by clamping, are
            // dropped rather than drawn with zero or negative width.
            if (end <= start) null else GaugeBand(zone, start, end)
        }
    }

    /**
     * The zone bounds that are present, in kcal, from red-low to red-high.
     */
    fun boundaries(range: CalorieRange): List<Double> = listOfNotNull(
        range.redLowKcal,
        range.orangeLowKcal,
        range.greenLowKcal,
        range.greenHighKcal,
        range.orangeHighKcal,
        range.redHighKcal,
    )

    /**
     * Side of the square available for the circle's content so it never clips the ring: the
     * free disc inside the ring has diameter `size - 2 * strokeWidth`, and a square inscribed in
     * it measures that diameter divided by sqrt(2). `0` when no square fits.
     */
    fun centerSquareSideDp(sizeDp: Float, strokeWidthDp: Float): Float {
        // For example, size 100 and stroke 10 leave 80, giving a square side of about 56.57.
        val inner = sizeDp - strokeWidthDp * 2f
        if (inner <= 0f) return 0f
        return inner / SQUARE_ROOT_OF_TWO
    }
}
