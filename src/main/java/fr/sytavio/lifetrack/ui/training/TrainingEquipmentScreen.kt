/*
 * Draws the training equipment screen purely from TrainingEquipmentUiState and sends every user
 * action back through the callback parameters. Inside one scrolling column it shows an optional
 * notice, the intro, exactly one content block picked from the state flags, the add button,
 * further explanations and an optional staleness label. Deleting is two-step: a row's delete
 * button only reports the item through onDeleteRequested, and the confirmation dialog appears once
 * state.pendingDeletion is non-null. Each row's second line comes from equipmentSubtitle, which
 * picks one description from the item's loads, levels or speeds.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.EquipmentMeasure
import fr.sytavio.lifetrack.data.training.TrainingEquipment
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Joins items inside a single value (unknown kinds, level lists); the subtitle parts themselves
 * use the localized training_target_separator instead.
 */
private const val LIST_SEPARATOR = ", "

// Load unit placeholder meaning "no unit"; it is never shown in the row subtitle.
private const val EMPTY_UNIT = "—"

/**
 * Screen listing the user's training equipment, with actions to create, open and delete items.
 */
@Composable
fun TrainingEquipmentScreen(
  state: TrainingEquipmentUiState,
  modifier: Modifier = Modifier,
  onCreate: () -> Unit = {},
  onOpen: (TrainingEquipment) -> Unit = {},
  onDeleteRequested: (TrainingEquipment) -> Unit = {},
  onDeleteDismissed: () -> Unit = {},
  onDeleteConfirmed: () -> Unit = {},
  onRetry: () -> Unit = {},
  onNoticeShown: () -> Unit = {},
) {
  val spacing = LifeTrackSpacing
  // Padding comes after verticalScroll, so it lies inside the scrolled content and the bottom
  // extraLarge gap scrolls into view with the last item.
  Column(
    modifier =
      modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = spacing.gutter)
        .padding(top = spacing.small, bottom = spacing.extraLarge),
    verticalArrangement = Arrangement.spacedBy(spacing.betweenCards),
  ) {
    // Transient feedback, dismissed through onNoticeShown.
    state.notice?.let { notice -> TrainingNoticeBar(notice, onNoticeShown) }

    Explanation(R.string.training_equipment_intro)

    // Content: loading / unavailable / error + retry / empty / list.
    when {
      // Branches are tested top to bottom and only the first true one renders: while showsLoading
      // is true, neither the error nor a non-empty list is shown.
      state.showsLoading -> LoadingState(modifier = Modifier.fillMaxWidth())
      state.unavailable ->
        Card(
          shape = MaterialTheme.shapes.large,
          colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        ) {
          Text(
            text = stringResource(R.string.training_unavailable_body),
            modifier = Modifier.fillMaxWidth().padding(LifeTrackSpacing.insideCard),
            style = MaterialTheme.typography.bodyMedium,
          )
        }
      // A null error message becomes an empty string, so ErrorState still renders with its retry
      // action.
      state.showsError ->
        ErrorState(
          message = state.error.orEmpty(),
          modifier = Modifier.fillMaxWidth(),
          onRetry = onRetry,
        )
      // Checked only after loading, unavailable and error, so an empty list during an error shows
      // the error, not the empty state.
      state.isEmpty ->
        EmptyState(
          title = stringResource(R.string.training_equipment_empty_title),
          modifier = Modifier.fillMaxWidth(),
          body = stringResource(R.string.training_equipment_empty_body),
        )
      else ->
        Card(
          modifier = Modifier.fillMaxWidth(),
          shape = MaterialTheme.shapes.large,
          colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        ) {
          Column(modifier = Modifier.padding(spacing.insideCard)) {
            // A divider goes before every row except the first, so three items get two dividers.
            state.equipment.forEachIndexed { index, equipment ->
              if (index > 0) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
              }
              // busy only disables each row's delete button; tapping the row to open it stays
              // active.
              EquipmentRow(
                equipment = equipment,
                busy = state.busy,
                onClick = { onOpen(equipment) },
                onDelete = { onDeleteRequested(equipment) },
              )
            }
          }
        }
    }

    // Primary action to add equipment, placed after the list.
    Button(
      onClick = onCreate,
      modifier = Modifier.fillMaxWidth(),
      enabled = !state.busy,
    ) {
      // Decorative, with no content description, because the Text beside it carries the label.
      Icon(
        painter = painterResource(R.drawable.ic_add),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
      Spacer(modifier = Modifier.width(LifeTrackSpacing.small))
      Text(text = stringResource(R.string.training_equipment_new))
    }

    Explanation(R.string.training_equipment_personal)

    // Lists the equipment kinds this version does not recognise.
    if (state.unknownKinds.isNotEmpty()) {
      // Unknown kinds are inserted as one comma-joined argument, e.g. two kinds A and B become "A,
      // B".
      Explanation(
        text =
          stringResource(
            R.string.training_equipment_unknown_kinds,
            state.unknownKinds.joinToString(LIST_SEPARATOR),
          ),
      )
    }

    // Staleness hint, when the state provides one.
    state.staleLabel?.let { staleLabel ->
      Text(
        text = staleLabel,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }

  // Rendered after the Column rather than inside it, and only while pendingDeletion is set; the
  // item's name fills the title's format argument. Both buttons only call back, so hiding the
  // dialog depends on the state changing.
  state.pendingDeletion?.let { pendingDeletion ->
    ConfirmDialog(
      title = stringResource(R.string.training_equipment_delete_confirm, pendingDeletion.name),
      body = stringResource(R.string.training_equipment_delete_body),
      confirmLabel = stringResource(R.string.training_confirm_delete),
      dismissLabel = stringResource(R.string.training_cancel),
      onConfirm = onDeleteConfirmed,
      onDismiss = onDeleteDismissed,
    )
  }
}

/**
 * The clickable Row and the delete TextButton are siblings in a Column, so pressing delete never
 * also fires onClick.
 */
@Composable
private fun EquipmentRow(
  equipment: TrainingEquipment,
  busy: Boolean,
  onClick: () -> Unit,
  onDelete: () -> Unit,
) {
  val spacing = LifeTrackSpacing
  Column(modifier = Modifier.fillMaxWidth()) {
    Row(
      modifier =
        Modifier
          .fillMaxWidth()
          .clickable(onClick = onClick)
          .padding(vertical = spacing.small),
      horizontalArrangement = Arrangement.spacedBy(spacing.small),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) gives the text all remaining width, which keeps the archived label and the
      // chevron at the end; a long name is cut to one line with an ellipsis.
      Column(modifier = Modifier.weight(1f)) {
        Text(
          text = equipment.name,
          style = MaterialTheme.typography.bodyLarge,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
        // "<kind> · <availability/range>" followed by the load unit when one is set.
        Text(
          text = equipmentSubtitle(equipment),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall,
          maxLines = 2,
          overflow = TextOverflow.Ellipsis,
        )
      }
      // Archived items stay in the list and are only marked with this label.
      if (equipment.archived) {
        Text(
          text = stringResource(R.string.training_equipment_archived),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.labelSmall,
        )
      }
      Icon(
        painter = painterResource(R.drawable.ic_journal_chevron_right),
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
    // Disabled while busy, matching the add button, so no new delete can start during an ongoing
    // operation.
    TextButton(onClick = onDelete, enabled = !busy) {
      Text(stringResource(R.string.training_confirm_delete))
    }
  }
}

/**
 * Body sub-line for one equipment row: the kind, then either the load count and range, the level
 * count and list, the speed range, or a "none yet for {measure}" hint (skipped when the effective
 * measure is NONE), then the load unit when one is set; all joined with the target separator.
 */
@Composable
private fun equipmentSubtitle(equipment: TrainingEquipment): String {
  // The localized separator placed between subtitle parts, distinct from the ", " used within the
  // level list.
  val separator = stringResource(R.string.training_target_separator)
  return buildList {
      add(stringResource(equipment.kind.labelRes()))
      val loads = equipment.availableLoadsKg
      val speeds = equipment.availableSpeedsKmh
      val levels = equipment.availableLevels
      // Only the first non-empty list is described, in the order loads, levels, speeds. An item
      // with loads [4, 6, 8] and speeds set shows "3 loads" plus a range from 4 to 8, and its
      // speeds are ignored.
      when {
        loads.isNotEmpty() -> {
          add(pluralStringResource(R.plurals.training_equipment_loads_count, loads.size, loads.size))
          // The range takes the first and last elements as stored, so its ends follow list order
          // and are not computed as min and max.
          add(
            stringResource(
              R.string.training_equipment_range,
              formatLoadKg(loads.first()),
              formatLoadKg(loads.last()),
            ),
          )
        }
        levels.isNotEmpty() -> {
          add(pluralStringResource(R.plurals.training_equipment_levels_count, levels.size, levels.size))
          // Levels are joined with ", " inside one part, so the outer separator does not appear
          // between them.
          add(levels.joinToString(LIST_SEPARATOR))
        }
        // The speed range likewise uses the first and last stored values, with no count shown.
        speeds.isNotEmpty() -> {
          add(
            stringResource(
              R.string.training_equipment_speed_range,
              formatSpeedKmh(speeds.first()),
              formatSpeedKmh(speeds.last()),
            ),
          )
        }
        // An effective measure of NONE shows no "none yet for…" hint.
        equipment.effectiveMeasure == EquipmentMeasure.NONE -> Unit
        else ->
          add(
            stringResource(
              R.string.training_equipment_none_yet_for,
              equipment.measureLabel.ifEmpty { stringResource(equipment.effectiveMeasure.labelRes()) },
            ),
          )
      }
      // The unit is added after whichever branch ran, including the NONE case, and is skipped when
      // empty or equal to EMPTY_UNIT. A kind with loads and unit "kg" gives kind, count, range,
      // then "kg".
      equipment.loadUnit.takeUnless { it.isEmpty() || it == EMPTY_UNIT }?.let(::add)
    }
    .joinToString(separator)
}
