/*
 * Keeps two row-scoped composable lambdas, each showing one localized label, as single shared
 * instances.
 */
package fr.sytavio.lifetrack.ui.catchup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCookingCatchupScreenKt {
  @JvmField
  val rawLabel: @Composable RowScope.() -> Unit =
    @Composable {
      // The RowScope receiver lets this run only inside a row-scoped content slot.
      Text(stringResource(R.string.catchup_raw))
    }

  @JvmField
  val undoLabel: @Composable RowScope.() -> Unit =
    @Composable {
      Text(stringResource(R.string.catchup_undo))
    }
}
