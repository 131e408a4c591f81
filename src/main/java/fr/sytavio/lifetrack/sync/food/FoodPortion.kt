package fr.sytavio.lifetrack.sync.food

// One weighable portion of a product: unit is the base unit ("g"/"ml"), a
// declared unit ("serving"/"package") or a homemade measure ("measure:<name>");
// factor is the weight per one unit and defaultQuantity the starting quantity.
//
// declaredLabel, source, portionId and measurementLabel optionally describe
// where the portion comes from; null on all of them leaves just the label.
data class FoodPortion(
    val unit: String,
    val factor: Double,
    val defaultQuantity: Double,
    val label: String? = null,
    val declaredLabel: String? = null,
    val source: PortionSource? = null,
    val portionId: Long? = null,
    val measurementLabel: String? = null,
) {
    /**
     * Exact, case-sensitive match on the unit, unlike the trimmed, lowercased checks in
     * FoodPortions, so a unit with stray spaces or other casing is not taken as base. The same
     * holds for isServing and isPackage, so such a unit can still need the sheet frame without
     * counting as serving or package.
     */
    val isBase: Boolean get() = unit == FoodUnit.GRAM.wire || unit == FoodUnit.MILLILITRE.wire

    /** Declared single-serving portion. */
    val isServing: Boolean get() = unit == FoodPortions.SERVING

    /** Packaged quantity ("1 package"). */
    val isPackage: Boolean get() = unit == FoodPortions.PACKAGE

    /** Any declared single-item unit, serving or package. */
    val isDeclared: Boolean get() = isServing || isPackage

    /** Homemade measure unit ("measure:<name>"), see
     *  [FoodPortions.isMeasureUnit]. */
    val isMeasure: Boolean get() = FoodPortions.isMeasureUnit(unit)

    /** Whether this unit needs the sheet frame, see [FoodPortions.needsSheetFrame]. */
    val needsSheetFrame: Boolean get() = FoodPortions.needsSheetFrame(unit)

    /** The bare measure name behind a measure portion's label — "tasse" from
     *  "tasse (250 ml)" — or null. */
    val measureName: String? get() = if (isMeasure) FoodPortions.measureNameOf(label) else null

    /** The declared label when there is one, otherwise the label. */
    val displayLabel: String? get() = declaredLabel ?: label

    /** The portioned weight for [quantity] units, rounded to one decimal. */
    fun amountFor(quantity: Double): Double = FoodMath.round1(quantity * factor)
}
