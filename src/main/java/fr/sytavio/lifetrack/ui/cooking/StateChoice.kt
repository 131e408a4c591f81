package fr.sytavio.lifetrack.ui.cooking

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R

/** The state options the declaration form offers: leave unknown, or state it. */
internal enum class StateChoice(val state: CookingForm.SheetState, @StringRes val labelRes: Int) {
    /**
     * UNSET maps to its own sheet state, so leaving the state unknown is a real choice, not a
     * missing value.
     */
    UNSET(CookingForm.SheetState.UNSET, R.string.cooking_declare_state_unset),
    RAW(CookingForm.SheetState.RAW, R.string.cooking_declare_state_raw),
    COOKED(CookingForm.SheetState.COOKED, R.string.cooking_declare_state_cooked),
}
