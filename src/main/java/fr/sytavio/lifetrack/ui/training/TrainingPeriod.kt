/*
 * Defines the selectable training periods, each pairing a length in days with a string resource
 * for its label.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

/** A training period of 30, 90 or 365 days. */
enum class TrainingPeriod(val days: Long, @param:StringRes val labelRes: Int) {
    MONTH(30L, R.string.training_period_30),
    QUARTER(90L, R.string.training_period_90),
    YEAR(365L, R.string.training_period_365),
}
