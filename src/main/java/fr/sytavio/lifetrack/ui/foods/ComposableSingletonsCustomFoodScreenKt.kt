/*
 * Keeps a cancel label, a Text showing the food_cancel string, as one lambda built once. The
 * cancelLabel getter returns that same instance, which can only be placed inside a RowScope.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import fr.sytavio.lifetrack.R

@Suppress("LocalVariableName")
internal object ComposableSingletonsCustomFoodScreenKt {
  private val cancelLabelInstance: @Composable RowScope.() -> Unit =
    @Composable() {
      Text(text = stringResource(R.string.food_cancel))
    }

  internal val cancelLabel: @Composable RowScope.() -> Unit
    get() = cancelLabelInstance
}
