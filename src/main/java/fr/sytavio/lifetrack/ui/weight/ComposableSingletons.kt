/*
 * Holds the Weight screen's composable lambdas as fields, each built once when the object is first
 * used and then reused. Four of them are previews that draw WeightScreen with the same Zone and
 * Today and with WeightActions.NoOp, so no user action changes state. The others are fixed slot
 * contents (list items, button text, icons and field labels) with no parameters. They all read
 * their text from string resources.
 */
package fr.sytavio.lifetrack.ui.weight

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.LocalTime

internal object ComposableSingletons {
  @JvmField
  val recordedPreview: @Composable () -> Unit =
    @Composable {
        val value = loaded()
        WeightScreen(
            value,
            WeightActions.NoOp,
            zone = Zone,
            today = Today,
        )
    }

  @JvmField
  val notWeighedTodayPreview: @Composable () -> Unit =
    @Composable {
        val value = loaded()
        // Preview without today's weigh-in
        val failedDay = history().filter { weighIn ->
            weighIn.measuredAt.atZone(Zone).toLocalDate() != Today
        }
        WeightScreen(
            value.copy(history = failedDay, checklist = checklist(false)),
            WeightActions.NoOp,
            zone = Zone,
            today = Today,
        )
    }

  @JvmField
  val emptyPreview: @Composable () -> Unit =
    @Composable {
        // Passes only the first constructor argument, so every other field of WeightUiState takes
        // its default value.
        WeightScreen(WeightUiState(false), WeightActions.NoOp, zone = Zone, today = Today)
    }

  @JvmField
  val sheetPreview: @Composable () -> Unit =
    @Composable {
        val value = loaded()
        val now = Today
        val time = LocalTime.of(7, 40)
        WeightScreen(
            value.copy(form = WeighInForm.blank(now, time).copy(weight = "122,8")),
            WeightActions.NoOp,
            zone = Zone,
            today = Today,
        )
    }

  @JvmField
  val historyTitle: @Composable LazyItemScope.() -> Unit =
    @Composable {
        Text(
            text = stringResource(R.string.weight_history_title),
            modifier = Modifier.padding(top = LifeTrackSpacing.small),
            style = MaterialTheme.typography.titleMedium,
        )
    }

  @JvmField
  val historyEmpty: @Composable LazyItemScope.() -> Unit =
    @Composable {
        EmptyState(
            stringResource(R.string.weight_history_empty),
            body = stringResource(R.string.weight_history_empty_help),
        )
    }

  @JvmField
  val openMeasurementsLabel: @Composable RowScope.() -> Unit =
    @Composable {
        Text(text = stringResource(R.string.measurements_open))
    }

  @JvmField
  val editIcon: @Composable () -> Unit =
    @Composable {
        // The string resource serves as the icon's content description, so the 20 dp icon has an
        // accessible label.
        androidx.compose.material3.Icon(
            painterResource(R.drawable.ic_edit),
            stringResource(R.string.weight_entry_edit),
            Modifier.size(20.dp),
        )
    }

  @JvmField
  val deleteIcon: @Composable () -> Unit =
    @Composable {
        androidx.compose.material3.Icon(
            painterResource(R.drawable.ic_journal_delete),
            stringResource(R.string.weight_entry_delete),
            Modifier.size(20.dp),
        )
    }

  @JvmField
  val weightLabel: @Composable () -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_field_kg))
    }

  @JvmField
  val unreadableLabel: @Composable () -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_field_unreadable))
    }

  @JvmField
  val bodyFatLabel: @Composable () -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_field_body_fat))
    }

  @JvmField
  val noteLabel: @Composable () -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_field_note))
    }

  @JvmField
  val cancelLabel: @Composable RowScope.() -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_cancel))
    }

  @JvmField
  val saveLabel: @Composable RowScope.() -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_save))
    }

  @JvmField
  val timeLabel: @Composable () -> Unit =
    @Composable {
        Text(text = stringResource(R.string.weight_field_time))
    }
}
