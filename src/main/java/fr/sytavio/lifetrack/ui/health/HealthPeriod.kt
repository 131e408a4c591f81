/*
 * Lists the selectable lengths for the sleep and heart-rate summary, each as a day count with its
 * label resource.
 */
package fr.sytavio.lifetrack.ui.health

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

/** Période paramétrable du bilan sommeil/FC. */
enum class HealthPeriod(val days: Long, @param:StringRes val labelRes: Int) {
    MONTH(30, R.string.health_period_30),
    QUARTER(90, R.string.health_period_90),
    YEAR(365, R.string.health_period_365),
}
