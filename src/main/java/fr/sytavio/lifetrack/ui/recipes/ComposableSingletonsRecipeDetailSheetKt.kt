/*
 * Five composable label lambdas each render one localized recipe-detail string as Text with a
 * RowScope receiver, fitting row-scoped content slots. As vals of an object, each is built once at
 * initialization, so every caller gets the same instance.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/**
 * Compose groups the recipe detail sheet's button label lambdas here as singletons.
 */
object ComposableSingletonsRecipeDetailSheetKt {
  /**
   * stringResource resolves the text during composition, so the label follows the current
   * configuration's locale rather than a fixed string.
   */
  internal val useLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_use))
  }

  internal val editLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_edit))
  }

  internal val copyLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_copy))
  }

  internal val shareLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_share))
  }

  internal val deleteLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_delete))
  }
}
