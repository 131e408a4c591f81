package fr.sytavio.lifetrack.sync.food

import java.time.Instant
import java.time.ZoneId
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Pure food-log calculator.
 *
 * Every per-100 value is scaled at the logged quantity (`per_100 × quantity / 100`), then rounded
 * to one decimal.
 */
object FoodMath {

    /** Default grams for a first log. */
    const val DEFAULT_QUANTITY: Double = 100.0

    /** Base of the per-100 → per-quantity scaling. */
    const val PER: Double = 100.0

    /** Upper bound accepted for a quantity. */
    const val MAX_QUANTITY: Double = 15000.0

    /** Sodium mg per salt g. */
    const val SALT_G_TO_SODIUM_MG: Double = 400.0

    /**
     * The quantity pre-filled on the form: the product's last quantity, else its serving size,
     * else [DEFAULT_QUANTITY].
     */
    fun defaultQuantity(product: FoodProduct): Double =
        sanitizeQuantity(product.lastQuantityG ?: product.servingSizeG ?: DEFAULT_QUANTITY) ?: DEFAULT_QUANTITY

    /**
     * A usable quantity from a raw value, or `null` when the value cannot log anything: null,
     * non-finite, zero, negative, or above [MAX_QUANTITY].
     */
    fun sanitizeQuantity(value: Double?): Double? {
        // NaN must be rejected before the range checks. It compares false with everything, so it
        // would slip past both bounds below.
        if (value == null || value.isNaN() || value.isInfinite()) return null
        // Zero is refused because it would log an entry that scales every nutrient to 0.
        if (value <= 0.0) return null
        // The bound is inclusive, so exactly 15000 g is accepted.
        if (value > MAX_QUANTITY) return null
        return value
    }

    /**
     * Quantity in grams from the user's typed text.
     *
     * A decimal comma is read as a dot, no-break and plain spaces are dropped, and anything blank
     * or unusable is `null`.
     */
    fun parseQuantity(raw: String): Double? {
        val cleaned = raw.trim().replace(',', '.').replace("\u00A0", "").replace(" ", "")
        // Blank or all-space input is null before any parsing.
        if (cleaned.isEmpty()) return null
        // Unparseable text becomes null, which sanitizeQuantity passes on as null.
        return sanitizeQuantity(cleaned.toDoubleOrNull())
    }

    /**
     * A nutrient value from the user's typed text. Same decimal-comma reading as [parseQuantity],
     * with all whitespace removed; zero is kept, and negative, non-finite or values above
     * [MAX_QUANTITY] are `null`.
     */
    fun parseNutrient(raw: String): Double? {
        // Every whitespace character anywhere is removed, so "1 234,5" gives 1234.5.
        val cleaned = raw.trim().replace(',', '.')
            .filterNot { it.isWhitespace() || it == '\u00A0' || it == '\u202F' }
        if (cleaned.isEmpty()) return null
        val value = cleaned.toDoubleOrNull() ?: return null
        // Unlike sanitizeQuantity, zero is kept and only negatives are refused. NaN is tested
        // explicitly since it fails every comparison. MAX_QUANTITY doubles as the nutrient
        // ceiling.
        if (value.isNaN() || value.isInfinite() || value < 0.0 || value > MAX_QUANTITY) return null
        return value
    }

    /** A per-100 value scaled at [quantity] grams, or `null` when [per100] itself is null. */
    fun scale(per100: Double?, quantity: Double): Double? =
        per100?.let { round1(it * quantity / PER) }

    /** The full per-100 snapshot scaled at [quantity] grams. */
    fun nutrientsFor(product: FoodProduct, quantity: Double): Nutrients = Nutrients(
        kcal = scale(product.kcal100, quantity) ?: 0.0,
        proteinG = scale(product.protein100, quantity),
        carbsG = scale(product.carbs100, quantity),
        sugarG = scale(product.sugar100, quantity),
        fatG = scale(product.fat100, quantity),
        satFatG = scale(product.satFat100, quantity),
        fiberG = scale(product.fiber100, quantity),
        // Sodium is derived from the scaled salt, not scaled on its own.
        sodiumMg = product.salt100?.let { round1(it * quantity / PER * SALT_G_TO_SODIUM_MG) },
    )

    /** kcal total scaled at [quantity] grams and rounded to one decimal, `0` when unknown. */
    fun kcalFor(product: FoodProduct, quantity: Double): Double =
        scale(product.kcal100, quantity) ?: 0.0

    /** Whether two quantities differ by less than 0.05. */
    fun sameQuantity(a: Double, b: Double): Boolean = abs(a - b) < 0.05

    /** The meal a log at [instant] defaults to, by the hour in [zone]. */
    fun mealAt(instant: Instant, zone: ZoneId = ZoneId.systemDefault()): Meal =
        when (instant.atZone(zone).hour) {
            in 0..10 -> Meal.BREAKFAST
            in 11..14 -> Meal.LUNCH
            in 15..17 -> Meal.SNACK
            else -> Meal.DINNER
        }

    /** The meal pre-selected for [product]: its last meal, else by time of [now]. */
    fun defaultMeal(product: FoodProduct, now: Instant, zone: ZoneId = ZoneId.systemDefault()): Meal =
        product.lastMeal ?: mealAt(now, zone)

    /** Round to one decimal. */
    fun round1(value: Double): Double = (value * 10.0).roundToLong() / 10.0

    /** Round the kcal total to an integer. */
    fun roundKcal(value: Double): Int = value.roundToInt()
}
