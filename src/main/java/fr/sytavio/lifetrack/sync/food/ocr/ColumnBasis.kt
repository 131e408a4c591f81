/*
 * Which basis a nutrition-table column's values refer to, with an unknown fallback.
 */
package fr.sytavio.lifetrack.sync.food.ocr

enum class ColumnBasis {
    PER_100,
    PER_SERVING,
    REFERENCE_INTAKE,
    UNKNOWN,
}
