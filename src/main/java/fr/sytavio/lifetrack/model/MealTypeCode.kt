/*
 * Compile-time integer codes for four meal types, numbered one to four.
 */
package fr.sytavio.lifetrack.model

object MealTypeCode {
    const val BREAKFAST = 1
    const val LUNCH = 2
    const val DINNER = 3
    const val SNACK = 4
}
