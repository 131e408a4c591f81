package fr.sytavio.lifetrack.sync.food.ocr

import fr.sytavio.lifetrack.sync.food.FoodUnit

/**
 * What the label amounts to.
 */
data class LabelReading(
    val columns: List<LabelColumn> = emptyList(),
    /** Which of [columns] is "the product", once the person chooses. */
    val chosenIndex: Int? = null,
    val unit: FoodUnit? = null,
    /** The declared serving mass in grams, when the label printed one. */
    val servingSizeG: Double? = null,
    val perServingOnly: Boolean = false,
) {
    val isEmpty: Boolean get() = columns.isEmpty() || columns.all { it.isEmpty }

    /** Values were read but no column has been chosen yet. */
    val needsColumnChoice: Boolean get() = !isEmpty && chosenIndex == null

    /**
     * Null when nothing is chosen or the index falls outside columns; getOrNull never throws.
     */
    val chosen: LabelColumn? get() = chosenIndex?.let { columns.getOrNull(it) }

    /** Columns worth showing the person to choose between. */
    val choices: List<LabelColumn> get() = columns.filter { !it.isEmpty }

    /** How many values were recognised across all columns. */
    val recognisedCount: Int get() = columns.sumOf { it.values.size }

    companion object {
        /**
         * All defaults: no columns, so isEmpty is true and needsColumnChoice false.
         */
        val Unreadable = LabelReading()
    }
}
