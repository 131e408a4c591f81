package fr.sytavio.lifetrack.ui.components

import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/** French-formatted numbers. */
object LifeTrackFormat {
    fun integer(value: Int): String = String.format(Locale.FRANCE, "%,d", value)

    fun integer(value: Double): String = integer(value.roundToInt())

    fun grams(value: Double): String = decimal(value, 1)

    fun decimal(value: Double, decimals: Int): String =
        String.format(Locale.FRANCE, "%,.${if (value.isWhole(decimals)) 0 else decimals}f", value)

    /**
     * A fraction of 0.125 gives "13 %", with a non-breaking space before the sign.
     */
    fun percent(fraction: Float): String =
        String.format(Locale.FRANCE, "%d\u00A0%%", (fraction * 100f).roundToInt())

    /**
     * Values that round to an integer at [decimals] places print without decimals: with one
     * decimal, 2.04 gives "2" and 2.06 gives "2,1"; with two, 0.03 gives "0,03".
     */
    private fun Double.isWhole(decimals: Int): Boolean =
        abs(this - roundToInt()) < 0.5 / 10.0.pow(decimals)
}
