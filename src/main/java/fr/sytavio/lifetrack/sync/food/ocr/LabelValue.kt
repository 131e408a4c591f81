package fr.sytavio.lifetrack.sync.food.ocr

/**
 * One nutrient number read off a label.
 *
 *  - [amount] — the figure as printed.
 *  - [qualifier] — the comparison the label printed.
 */
data class LabelValue(
    val amount: Double,
    val qualifier: ValueQualifier = ValueQualifier.EXACT,
)
