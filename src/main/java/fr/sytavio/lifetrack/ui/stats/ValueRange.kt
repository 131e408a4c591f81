package fr.sytavio.lifetrack.ui.stats

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Calcul pur de l'échelle verticale d'un graphique en bandes.
 *
 * Toutes les fractions renvoyées sont dans `[0, 1]`, 0 = bas de la bande, 1 = haut.
 */
data class ValueRange(val min: Double, val max: Double) {

    /**
     * A zero or inverted range falls back to 1.0, so fraction never divides by ~0.
     */
    val span: Double get() = (max - min).takeIf { it > EPSILON } ?: 1.0

    /** Fraction normalisée d'une valeur, bornée à `[0, 1]`. */
    fun fraction(value: Double): Float =
        ((value - min) / span).toFloat().coerceIn(0f, 1f)

    companion object {
        /** En deçà, la plage est considérée nulle ; évite toute division par ~0 au rendu. */
        private const val EPSILON = 1e-9

        /** Série vide : `null` ; série d'amplitude nulle : marge fixe de ±1 autour de la valeur. */
        fun around(values: List<Double>, marginRatio: Double = 0.08): ValueRange? {
            if (values.isEmpty()) return null
            val lo = values.min()
            val hi = values.max()
            val span = hi - lo
            // Flat series, e.g. [70, 70] gives 69..71, so fraction(70) = 0.5.
            if (span <= EPSILON) {
                val pad = 1.0
                return ValueRange(lo - pad, hi + pad)
            }
            // E.g. 60..70 with 0.08 gives a pad of 0.8, so 59.2..70.8.
            val pad = span * marginRatio
            return ValueRange(lo - pad, hi + pad)
        }

        /** Série « depuis zéro » (steps, calories) : zéro dans le domaine, marge de respiration en haut. */
        fun fromZero(values: List<Double>, headroomRatio: Double = 0.12): ValueRange? {
            if (values.isEmpty()) return null
            // Negatives count as zero, and an all-zero series yields null. E.g. max 1000 gives
            // 0..1120.
            val hi = values.max().coerceAtLeast(0.0)
            if (hi <= EPSILON) return null
            return ValueRange(0.0, hi * (1.0 + headroomRatio))
        }
    }
}
