package fr.sytavio.lifetrack.ui.components

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/** French-formatted numbers. */
object LifeTrackFormat {
    fun integer(value: Int): String = String.format(Locale.FRANCE, "%,d", value)

    fun integer(value: Double): String = integer(value.roundToInt())

    fun grams(value: Double): String = decimal(value, 1)

    fun decimal(value: Double, decimals: Int): String =
        String.format(Locale.FRANCE, "%,.${if (value.isWhole()) 0 else decimals}f", value)

    /**
     * A fraction of 0.125 gives "13 %", with a non-breaking space before the sign.
     */
    fun percent(fraction: Float): String =
        String.format(Locale.FRANCE, "%d\u00A0%%", (fraction * 100f).roundToInt())

    /**
     * Values within 0.05 of an integer print without decimals: 2.04 gives "2", 2.06 gives "2,1".
     */
    private fun Double.isWhole(): Boolean = abs(this - roundToInt()) < 0.05
}
