package fr.sytavio.lifetrack.sync.food.ocr

/**
 * One column-group of a nutrition label — a basis, its caption, and the values
 * printed in it.
 */
data class LabelColumn(
    val index: Int,
    val caption: ColumnCaption?,
    val values: Map<LabelNutrient, LabelValue>,
    /** Energy was read in kJ and converted; the kept figure is kcal. */
    val energyFromKilojoules: Boolean = false,
) {
    val isEmpty: Boolean get() = values.isEmpty()
    val basis: ColumnBasis get() = caption?.basis ?: ColumnBasis.UNKNOWN

    operator fun get(nutrient: LabelNutrient): LabelValue? = values[nutrient]

    /**
     * Per energyFromKilojoules, a kJ reading is stored converted, so this is kcal; null when no
     * energy was read.
     */
    val kcal: Double? get() = values[LabelNutrient.ENERGY]?.amount
}
