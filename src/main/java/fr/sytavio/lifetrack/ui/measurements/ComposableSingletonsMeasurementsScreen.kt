/*
 * Holds ready-made composable lambdas for the measurements screen: a history section title and
 * empty-history placeholder for a lazy list, the contents of the take-measurement, cancel and save
 * buttons, the edit and delete icons of a history entry, and labels for the time, unreadable and
 * note fields. Each one reads its text through stringResource when it is composed, so it follows
 * the current configuration's language. They share no state, and none depends on another or needs
 * a call order; as vals of an object, each lambda is built once and the same instance is handed
 * out on every access.
 */
package fr.sytavio.lifetrack.ui.measurements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The receiver type decides where each lambda can go: LazyItemScope ones only inside lazy list
 * item content, and RowScope ones into slots like a Material 3 Button's content. The add icon has
 * a null contentDescription because the text beside it already says the action, while the edit and
 * delete icons carry their own descriptions for accessibility services.
 */
object ComposableSingletonsMeasurementsScreenKt {
  // History section title.
  internal val historyTitle: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = stringResource(R.string.measurements_history_title),
      modifier = Modifier.padding(top = LifeTrackSpacing.small),
      style = MaterialTheme.typography.titleMedium,
    )
  }

  // Placeholder shown when the history is empty.
  internal val historyEmpty: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
      stringResource(R.string.measurements_history_empty),
      body = stringResource(R.string.measurements_history_empty_help),
    )
  }

  // Content of the "take measurement" button.
  internal val takeMeasurementButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_add),
      contentDescription = null,
      modifier = Modifier.size(18.dp),
    )
    Text(
      text = stringResource(R.string.measurements_take_action),
      modifier = Modifier.padding(start = LifeTrackSpacing.small),
    )
  }

  // Edit icon of a history entry.
  internal val editIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_edit),
      contentDescription = stringResource(R.string.measurements_entry_edit),
      modifier = Modifier.size(20.dp),
    )
  }

  // Delete icon of a history entry.
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_journal_delete),
      contentDescription = stringResource(R.string.measurements_entry_delete),
      modifier = Modifier.size(20.dp),
    )
  }

  // Label of the time field.
  internal val timeLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.measurements_field_time))
  }

  // Label of the unreadable field.
  internal val unreadableLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.measurements_field_unreadable))
  }

  // Label of the note field.
  internal val noteLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.measurements_field_note))
  }

  // Content of the cancel button.
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.measurements_cancel))
  }

  // Content of the save button.
  internal val saveLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.measurements_save))
  }
}
