/*
 * Keeps fixed composable lambdas that the recipe editor hands to its label, hint, help and button
 * slots, so each slot reuses one instance rather than getting a new lambda on every recomposition.
 * Each lambda looks up its string or drawable only when it is composed, so the text follows the
 * current configuration. Lambdas with a RowScope receiver fit row-based button content, and the
 * others fit slots that take no receiver.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** Shared label, hint and button contents used by the recipe editor screen. */
object ComposableSingletonsRecipeEditorScreen {
    /**
     * The lambda is stored in a val, so stringResource runs only when the slot composes, not when
     * the object is first accessed, and it needs a composition to run in.
     */
    internal val nameLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_name,
            ),
        )
    }

    internal val nameHint: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_name_hint,
            ),
        )
    }

    internal val batchLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_batch,
            ),
        )
    }

    /**
     * Help texts such as this one and fvlHelp have the same plain type as the labels, so any of
     * them fits a composable slot that takes no receiver.
     */
    internal val batchHelp: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_batch_help,
            ),
        )
    }

    internal val fvlLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_fvl,
            ),
        )
    }

    internal val fvlHelp: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_fvl_help,
            ),
        )
    }

    internal val noteLabel: @Composable () -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_note,
            ),
        )
    }

    /**
     * The Text does not use the RowScope receiver; the receiver only lets this lambda be passed as
     * RowScope content without wrapping it.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_close,
            ),
        )
    }

    internal val discardLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_discard,
            ),
        )
    }

    /**
     * The icon is fixed at 18.dp and the Text gets start padding of LifeTrackSpacing.small to keep
     * the two apart in the row. The contentDescription is null, so accessibility services skip the
     * icon and the label beside it gives the meaning.
     */
    internal val addFoodButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(
            modifier = androidx.compose.ui.Modifier.size(
                size = 18.dp,
            ),
            painter = androidx.compose.ui.res.painterResource(
                id = R.drawable.ic_search,
            ),
            contentDescription = null,
        )
        androidx.compose.material3.Text(
            modifier = androidx.compose.ui.Modifier.padding(
                start = LifeTrackSpacing.small,
            ),
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_add_food,
            ),
        )
    }

    /**
     * This uses the same layout as addFoodButtonContent with the barcode icon and scan string, so
     * any change to the icon size or spacing should be made in both.
     */
    internal val scanButtonContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Icon(
            modifier = androidx.compose.ui.Modifier.size(
                size = 18.dp,
            ),
            painter = androidx.compose.ui.res.painterResource(
                id = R.drawable.ic_barcode,
            ),
            contentDescription = null,
        )
        androidx.compose.material3.Text(
            modifier = androidx.compose.ui.Modifier.padding(
                start = LifeTrackSpacing.small,
            ),
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_editor_scan,
            ),
        )
    }

    /**
     * This is text-only row content with no icon, unlike the add and scan buttons.
     */
    internal val removeIngredientLabel: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(
                id = R.string.recipes_ingredient_remove,
            ),
        )
    }
}
