/*
 * Holds composable lambdas that each show one localized string as text inside a RowScope, so
 * callers can pass them directly as a button's content slot.
 */
package fr.sytavio.lifetrack.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/** Libellés des boutons du sélecteur de date (annuler / confirmer / effacer). */
internal object ComposableSingletons {
  /**
   * As a val on an object, each lambda is created once and every read returns the same instance.
   */
  val cancelLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.common_cancel))
  }

  val confirmLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.common_date_confirm))
  }

  val clearLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.common_date_clear))
  }
}
