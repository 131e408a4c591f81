package fr.sytavio.lifetrack.ui.theme

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

/**
 * Macronutrients, each with the string resource of its display label.
 */
enum class Macro(@StringRes val labelRes: Int) {
    /**
     * Declaration order fixes ordinal and entries order. Reordering affects code relying on
     * either.
     */
    FAT(R.string.macro_fat),
    PROTEIN(R.string.macro_protein),
    CARBS(R.string.macro_carbs),
    FIBER(R.string.macro_fiber),
}
