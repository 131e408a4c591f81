package fr.sytavio.lifetrack.sync.food.ocr

/** Qualifier attached to a label value. */
enum class ValueQualifier {
    /**
     * Converting kJ to kcal carries the qualifier over unchanged.
     */
    EXACT,
    AT_MOST,
    TRACES,
}
