package fr.sytavio.lifetrack.data.training

import java.math.BigDecimal
import java.math.RoundingMode

/** Rebuilds a piece of equipment's load set from compact settings. */
object EquipmentLoadMath {
    /** Hard ceiling so a bad range can't hang the creator or build an unusable
     *  selector. */
    const val MAX_LOADS = 400

    /**
     * Plates are loaded in pairs, one per side, so each count adds twice the plate weight.
     */
    private val TWO = BigDecimal("2")

    /** Preview of the values [loads] produce for [kind]'s form. */

    fun preview(kind: EquipmentKind, loads: EquipmentLoads): EquipmentLoadPreview =
        when (kind.form) {
            EquipmentForm.NOTHING -> EquipmentLoadPreview.None
            EquipmentForm.LEVELS -> {
                // Levels keep their entered order and duplicates. Blank entries are dropped.
                val values = loads.levels
                    ?.map { it.trim() }
                    ?.filter { it.isNotEmpty() }
                    .orEmpty()
                if (values.isNotEmpty()) EquipmentLoadPreview.Levels(values)
                else EquipmentLoadPreview.Incomplete
            }
            EquipmentForm.BARBELL -> barbellPreview(loads)
            EquipmentForm.DISCRETE -> discretePreview(loads)
            EquipmentForm.ADJUSTABLE ->
                if (loads.weightsKg?.isNotEmpty() == true) discretePreview(loads) else rangePreview(loads)
            EquipmentForm.SPEED -> speedPreview(loads)
        }


    /** Every total loadable on the bar: bar + Σ k·(one pair of plates). Equal
     *  totals merge. Null if the distinct plate sums exceed MAX_LOADS. */
    fun barbellTotals(barKg: Double, plates: List<PlateSpec>): List<Double>? {
        // Distinct plate sums, extended one plate size at a time.
        var sums: Set<BigDecimal> = setOf(BigDecimal.ZERO)
        for (plate in plates) {
            if (plate.kg <= 0 || plate.pairs < 1) continue
            val weight = toDecimal(plate.kg)
            val stacked = LinkedHashSet<BigDecimal>()
            // Each plate size adds 0..pairs pairs to every earlier sum. With 10 kg ×1 pair and 5
            // kg ×2 pairs, the sums go {0, 20}, then {0, 10, 20, 30, 40}, so a 20 kg bar gives
            // 20..60.
            for (base in sums) for (count in 0..plate.pairs) {
                stacked.add(base + (weight * TWO) * BigDecimal.valueOf(count.toLong()))
            }
            // The cap is checked after each plate size, so a large rack stops early instead of
            // growing the set further.
            if (stacked.size > MAX_LOADS) return null
            sums = stacked
        }
        val barDec = toDecimal(barKg)
        // Rounding can make close sums equal, so duplicates are removed after rounding.
        return sums.map { rounded(barDec + it) }.distinct().sorted()
    }

    private fun barbellPreview(loads: EquipmentLoads): EquipmentLoadPreview {
        val barKg = loads.barKg ?: return EquipmentLoadPreview.Incomplete
        // Ignore partial plate rows.
        val plates = (loads.plates ?: emptyList()).filter { it.kg > 0.0 && it.pairs >= 1 }
        val totals = barbellTotals(barKg, plates) ?: return EquipmentLoadPreview.TooMany
        return EquipmentLoadPreview.Loads(totals)
    }

    private fun discretePreview(loads: EquipmentLoads): EquipmentLoadPreview {
        val values = (loads.weightsKg ?: emptyList()).filter { it > 0.0 }
        if (values.isEmpty()) return EquipmentLoadPreview.Incomplete
        // The cap counts entries before duplicates are merged.
        if (values.size > MAX_LOADS) return EquipmentLoadPreview.TooMany
        return EquipmentLoadPreview.Loads(
            values.map { rounded(toDecimal(it)) }.distinct().sorted(),
        )
    }

    private fun rangePreview(loads: EquipmentLoads): EquipmentLoadPreview {
        val min = loads.minKg ?: return EquipmentLoadPreview.Incomplete
        val max = loads.maxKg ?: return EquipmentLoadPreview.Incomplete
        val step = loads.stepKg ?: return EquipmentLoadPreview.Incomplete
        // A zero or negative step would give no count of steps, so it is treated as unfilled.
        if (step <= 0.0) return EquipmentLoadPreview.Incomplete
        if (max < min) return EquipmentLoadPreview.Descending
        val minDec = toDecimal(min)
        val stepDec = toDecimal(step)
        val span = toDecimal(max) - minDec
        // Number of whole steps that fit in the span (rounded down),
        // plus one for min itself.
        val steps = span.divide(stepDec, 0, RoundingMode.DOWN).toInt() + 1
        if (steps > MAX_LOADS) return EquipmentLoadPreview.TooMany
        val values = (0 until steps).map { rounded(minDec + stepDec * BigDecimal.valueOf(it.toLong())) }
        return EquipmentLoadPreview.Loads(values)
    }

    private fun speedPreview(loads: EquipmentLoads): EquipmentLoadPreview {
        val step = loads.speedStepKmh ?: return EquipmentLoadPreview.Incomplete
        if (step <= 0.0) return EquipmentLoadPreview.Incomplete
        // Unlike the load range, a missing minimum speed starts at zero.
        val min = loads.speedMinKmh ?: 0.0
        val max = loads.speedMaxKmh ?: return EquipmentLoadPreview.Incomplete
        if (max < min) return EquipmentLoadPreview.Descending
        val minDec = toDecimal(min)
        val stepDec = toDecimal(step)
        val span = toDecimal(max) - minDec
        val steps = span.divide(stepDec, 0, RoundingMode.DOWN).toInt() + 1
        if (steps > MAX_LOADS) return EquipmentLoadPreview.TooMany
        val values = (0 until steps).map {
            roundedSpeed(minDec + stepDec * BigDecimal.valueOf(it.toLong()))
        }
        return EquipmentLoadPreview.Speeds(values)
    }

    /** Load-style rounding (2 decimals, half-up). */

    private fun rounded(value: BigDecimal): Double =
        value.setScale(2, RoundingMode.HALF_UP).toDouble()

    /** Speed-style rounding (1 decimal): a treadmill speed is 8.0, not 8.00. */

    private fun roundedSpeed(value: BigDecimal): Double =
        value.setScale(1, RoundingMode.HALF_UP).toDouble()

    /** The shortest decimal that round-trips a Double. */

    private fun toDecimal(value: Double): BigDecimal = BigDecimal(value.toString())

}
