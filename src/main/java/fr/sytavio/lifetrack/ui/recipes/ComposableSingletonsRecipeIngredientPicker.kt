/*
 * Provides one fixed composable close icon for the ingredient picker. Unlike the editor's
 * decorative button icons, it sets a localized contentDescription, so screen readers can announce
 * it.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.runtime.Composable
import fr.sytavio.lifetrack.R

/** Shared close icon used by the recipe ingredient picker. */
object ComposableSingletonsRecipeIngredientPicker {
    internal val closeIcon: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            painter = androidx.compose.ui.res.painterResource(
                id = R.drawable.ic_close,
            ),
            contentDescription = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_ingredient_picker_close,
            ),
        )
    }
}
