package fr.sytavio.lifetrack.ui.cooking

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

/**
 * A weighed entry's concrete state, the three positions a segmented control on the entry row walks
 * through — unset first, then each form.
 */
internal enum class WeighedChoice(val value: Boolean?, @StringRes val labelRes: Int) {
    /**
     * A null value is the unset position, listed before raw and cooked.
     */
    UNSET(null, R.string.cooking_switch_unset),
    RAW(false, R.string.cooking_switch_raw),
    COOKED(true, R.string.cooking_switch_cooked),
}
