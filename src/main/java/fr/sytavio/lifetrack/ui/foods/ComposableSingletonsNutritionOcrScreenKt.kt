/*
 * Holds the fixed icon and text lambdas that the nutrition OCR screen passes into component slots.
 * Because they are vals on one object, each lambda instance is created once and reused across
 * recompositions. Strings are resolved through stringResource when composed, so they follow the
 * current locale.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Reusable UI labels for [NutritionOcrScreen].
 */
internal object ComposableSingletonsNutritionOcrScreenKt {
    /**
     * Unlike the button icons, this icon carries its own content description because no text
     * accompanies it. Its white tint is fixed and does not follow the theme.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = stringResource(R.string.foods_label_close),
            tint = Color.White,
        )
    }
    /**
     * The RowScope receiver means it can only be invoked inside a row slot, such as a Material 3
     * button's content. A 20 dp icon and a small spacer sit before the label.
     */
    internal val shutterButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_camera),
            contentDescription = null, // the sibling Text is the label
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(LifeTrackSpacing.small))
        Text(stringResource(R.string.foods_label_shutter))
    }
    internal val columnDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.foods_label_column_title))
    }
    /**
     * Fills slots that require a composable but should show nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {
        // Renders nothing.
    }
    /**
     * This and the other RowScope labels below are single Text calls meant for button content
     * slots.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.food_cancel))
    }
    internal val failedTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.foods_label_failed_title))
    }
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.foods_label_retry))
    }
    internal val manualEntryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.foods_label_manual))
    }
}
