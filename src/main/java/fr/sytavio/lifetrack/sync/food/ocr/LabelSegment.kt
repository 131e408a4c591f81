package fr.sytavio.lifetrack.sync.food.ocr

/** One labelled line of recognised text: a nutrient, and everything to its right. */
data class LabelSegment(
    val nutrient: LabelNutrient,
    /** All the values that followed the label, joined — one per column, usually. */
    val text: String,
    val sodium: Boolean = false,
)
