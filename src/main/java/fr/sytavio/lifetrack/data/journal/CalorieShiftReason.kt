/*
 * Holds one labelled kcal item of CalorieRange.shiftReasons, which hasShift needs non-empty.
 */
package fr.sytavio.lifetrack.data.journal

data class CalorieShiftReason(
    val kind: String,
    val kcal: Double,
    val label: String,
)
