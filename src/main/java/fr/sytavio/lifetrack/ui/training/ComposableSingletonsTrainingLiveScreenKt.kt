/*
 * Holds fixed composable lambdas that draw localized text for the buttons, mode options, dialog
 * actions and titles of the training live screen. None of the lambdas capture outside state, so
 * each is built once when the object first initializes and the same instance is reused on every
 * recomposition. Most take a RowScope receiver, matching the content slot type of Material 3
 * buttons, while the mode labels, correction note and titles take none. Text comes from
 * stringResource during composition, so it follows the current locale and configuration.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R

/** Composable singletons. */
object `ComposableSingletons$TrainingLiveScreenLabels` {
  /** Non-capturing button and dialog labels used by the training live screen. */
  /** @suppress */
  internal val openSessionsLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_sessions_open)) }

  /** @suppress */
  internal val fullModeLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.training_live_mode_full)) }

  /** @suppress */
  internal val minimalModeLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.training_live_mode_minimal)) }

  /** @suppress */
  internal val startLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_start)) }

  /** @suppress */
  internal val finishLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_finish)) }

  /** @suppress */
  internal val abandonLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_abandon)) }

  /** @suppress */
  internal val correctSetLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_set_correct)) }

  /** @suppress */
  internal val removeSetLabel: @Composable RowScope.() -> Unit =
      @Composable {
        // Of all the labels, only this one sets a color: the error color, read from MaterialTheme
        // at composition so it follows whichever color scheme is active.
        Text(
          text = stringResource(R.string.training_live_set_remove),
          color = MaterialTheme.colorScheme.error,
        )
      }

  /** @suppress */
  internal val correctionNoteLabel: @Composable () -> Unit =
      @Composable { Text(stringResource(R.string.training_live_correct_note)) }

  /** @suppress */
  internal val saveCorrectionLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_correct_save)) }

  /** @suppress */
  internal val conflictReplaceLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_conflict_replace)) }

  /** @suppress */
  internal val conflictTitle: @Composable () -> Unit =
      @Composable {
        // Unlike the button labels, this title has no RowScope receiver and takes its titleMedium
        // text style from the current theme's typography.
        Text(
          text = stringResource(R.string.training_live_conflict_title),
          style =
              MaterialTheme.typography.titleMedium,
        )
      }

  /** @suppress */
  internal val reportCloseLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_report_close)) }

  /** @suppress */
  internal val correctionCancelLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_cancel)) }

  /** @suppress */
  internal val exactApplyLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_live_exact_apply)) }

  /** @suppress */
  internal val exactCancelLabel: @Composable RowScope.() -> Unit =
      @Composable { Text(stringResource(R.string.training_cancel)) }

  /** @suppress */
  internal val exactTitle: @Composable () -> Unit =
      @Composable {
        // This title follows the conflict title's pattern. The two cancel labels above both read
        // training_cancel, so editing that resource changes the correction and exact-value cancel
        // buttons together.
        Text(
          text = stringResource(R.string.training_live_exact_title),
          style =
              MaterialTheme.typography.titleMedium,
        )
      }
}
