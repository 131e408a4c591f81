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
   * Each label is a RowScope lambda, the shape of a button's content slot, held in a val so every
   * recomposition reuses the same instance.
   */
  internal val lambda_485617932: @Composable RowScope.() -> Unit = @Composable {
    // stringResource reads the current configuration, so the label follows locale changes.
    Text(text = stringResource(id = R.string.recipes_detail_use))
  }

  internal val lambda_1633328821: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_edit))
  }

  internal val lambda_1900850054: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_copy))
  }

  internal val lambda_1389215628: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_share))
  }

  internal val lambda_958421656: @Composable RowScope.() -> Unit = @Composable {
    Text(text = stringResource(id = R.string.recipes_detail_delete))
  }
}
