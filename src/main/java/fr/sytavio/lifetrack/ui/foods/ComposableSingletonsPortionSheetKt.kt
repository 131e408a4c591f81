/*
 * Supplies the icon and text lambdas used by the portion sheet, held on one object so each
 * instance is built once and reused. Labels resolve through stringResource when composed. Lambdas
 * with a RowScope receiver can only run in a row slot such as button content.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

internal object ComposableSingletonsPortionSheetKt {
    /**
     * An 18 dp edit icon followed by small spacing and the label. The icon has no description
     * because the Text names the action.
     */
    internal val editFoodButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_edit),
            contentDescription = null, // the sibling Text is the label
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(LifeTrackSpacing.small))
        Text(stringResource(R.string.foods_custom_edit))
    }
    internal val deleteFoodLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.foods_custom_delete))
    }
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.food_cancel))
    }
    /**
     * A 16 dp check mark with no content description and no sibling text, so any spoken label must
     * come from the component that hosts it.
     */
    internal val checkIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_check),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
    /**
     * Unlike the button labels above, it has no receiver, so it fits slots typed as a plain
     * composable lambda.
     */
    internal val quantityLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.food_quantity_label))
    }
}
