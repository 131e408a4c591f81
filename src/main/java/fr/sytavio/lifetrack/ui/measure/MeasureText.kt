/*
 * Maps each kind of measurement refusal to the string resource that explains it. The `when` has no
 * else branch, so every `MeasureProblem` value must have a branch here.
 */
package fr.sytavio.lifetrack.ui.measure

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.MeasureProblem

/**
 * La chaîne qui dit pourquoi la mesure a été refusée.
 */
fun MeasureProblem.labelRes(): Int = when (this) {
    MeasureProblem.NO_NAME -> R.string.measure_error_name
    MeasureProblem.NAME_TOO_LONG -> R.string.measure_error_name_long
    MeasureProblem.HALF_MEASUREMENT -> R.string.measure_error_pair
    MeasureProblem.BOTH_FORMS -> R.string.measure_error_both
    MeasureProblem.NOTHING -> R.string.measure_error_nothing
    MeasureProblem.NOT_POSITIVE -> R.string.measure_error_positive
    MeasureProblem.TOO_MANY -> R.string.measure_error_too_many
    MeasureProblem.OUT_OF_RANGE -> R.string.measure_error_range
}
