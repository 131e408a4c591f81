@file:JvmName("FoodsUiStateKt")

package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.FoodMath
import kotlin.math.roundToLong

/** Items of a [SectionState], or empty while loading / on failure. */
val <T> SectionState<out T>.items: List<T>
    get() = (this as? SectionState.Ready)?.items ?: emptyList()

/** French-format a measure for display: comma decimal, absent decimals hidden. */
fun formatAmount(value: Double): String {
    val rounded = FoodMath.round1(value)
    return if (rounded == rounded.toLong().toDouble()) {
        rounded.toLong().toString()
    } else {
        // Double.toString always uses a dot whatever the locale, so the comma is swapped in here.
        rounded.toString().replace('.', ',')
    }
}

private const val PRECISION = 1000.0

/**
 * Numeric-field text for an optional amount: blank for null, otherwise the
 * value rounded to 3 decimals (which also removes float binary noise), shown
 * without decimals when whole, else with trailing zeros trimmed and a French
 * decimal comma.
 */
fun Double?.fieldText(): String {
    val value = this ?: return ""
    // Scaling by 1000 rounds to 3 decimals, so 0.1 + 0.2 (0.30000000000000004) becomes 0.3.
    val rounded = (value * PRECISION).roundToLong() / PRECISION
    if (rounded == rounded.toLong().toDouble()) {
        return rounded.toLong().toString()
    }
    return rounded.toString().trimEnd('0').trimEnd('.').replace('.', ',')
}
