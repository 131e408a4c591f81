/*
 * Renders the add/edit workout form as a modal bottom sheet whose content comes entirely from the
 * WorkoutForm passed in. Apart from scroll and sheet state, it keeps no state of its own. Each
 * edit goes up through onChange as a function from the old form to the new one, so the caller
 * applies it to its current form and recomposes the sheet with the result. Save, delete and
 * dismiss are plain callbacks. The saving flag and the two time-error flags are read here, and the
 * error flags are only ever cleared, never set. Two private helpers wrap OutlinedTextField for
 * time and number entry, fixing the keyboard type and single-line input.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.TrainingSportType
import fr.sytavio.lifetrack.ui.common.DateField
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.training.labelRes

/**
 * Bottom sheet to add or edit a workout: sport, label, date, start/end, kcal,
 * optional distance and average heart rate, and a note.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutSheet(form: WorkoutForm, onChange: ((WorkoutForm) -> WorkoutForm) -> Unit, onSave: () -> Unit, onDelete: () -> Unit, onDismiss: () -> Unit) {
    // skipPartiallyExpanded = true opens the sheet at full height instead of stopping halfway. A
    // swipe-down or outside tap only calls onDismiss, and the sheet stays on screen until the
    // caller stops composing it.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        // verticalScroll keeps the lower fields and buttons reachable when the keyboard or a short
        // screen leaves less height than the form needs.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = LifeTrackSpacing.gutter).padding(bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            Text(
                stringResource(if (form.isNew) R.string.activity_workout_new else R.string.activity_workout_edit),
                style = MaterialTheme.typography.titleMedium,
            )

            Text(stringResource(R.string.activity_workout_sport), style = MaterialTheme.typography.titleSmall)
            FlowRow(
                Modifier.fillMaxWidth().selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            ) {
                // Chips follow the declaration order of TrainingSportType.entries. Only the chip
                // equal to form.sportType shows as selected. Tapping the selected chip sets the
                // same value again, so a choice can be changed but never cleared here.
                for (type in TrainingSportType.entries) {
                    FilterChip(
                        selected = type == form.sportType,
                        onClick = { onChange { it.copy(sportType = type) } },
                        label = { Text(stringResource(type.labelRes())) },
                    )
                }
            }

            // The label is updated on every keystroke. The placeholder hint appears only while the
            // text is empty.
            OutlinedTextField(
                value = form.label,
                onValueChange = { v -> onChange { it.copy(label = v) } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.activity_workout_label)) },
                placeholder = { Text(stringResource(R.string.activity_workout_label_hint)) },
                singleLine = true,
            )

            // The date is the only input besides the save button that gets enabled = !form.saving,
            // so it cannot change during a save.
            DateField(stringResource(R.string.activity_workout_date), form.date, { v -> onChange { it.copy(date = v) } }, enabled = !form.saving)

            // Editing a time hides the time errors until the next check.
            Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small), verticalAlignment = Alignment.Top) {
                // Start and end both use showsTimeError as their error state, so one unreadable
                // time outlines both fields in red. The values stay raw strings and are not parsed
                // in this sheet.
                TimeField(form.start, R.string.activity_workout_start, form.showsTimeError, { v -> onChange { it.copy(start = v, showsTimeError = false, showsOrderError = false) } }, Modifier.weight(1f))
                TimeField(form.end, R.string.activity_workout_end, form.showsTimeError, { v -> onChange { it.copy(end = v, showsTimeError = false, showsOrderError = false) } }, Modifier.weight(1f))
            }
            // This flag and showsOrderError are independent, so both messages can show at once
            // when the form sets both.
            if (form.showsTimeError) Text(
                stringResource(R.string.activity_workout_time_unreadable),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            if (form.showsOrderError) Text(
                stringResource(R.string.activity_workout_times_invalid),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )

            Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small), verticalAlignment = Alignment.Top) {
                // Calories and distance are kept as raw strings. Keyboard type is only a hint and
                // does not filter pasted or typed text.
                NumericField(form.kcal, R.string.activity_workout_kcal_field, { v -> onChange { it.copy(kcal = v) } }, Modifier.weight(1f))
                // decimal = true requests the decimal keypad for kilometres, while kcal keeps the
                // integer keypad.
                NumericField(form.distanceKm, R.string.activity_workout_distance_field, { v -> onChange { it.copy(distanceKm = v) } }, Modifier.weight(1f), decimal = true)
            }
            // The help text sits under the calories/distance row rather than next to a single
            // field.
            Explanation(R.string.activity_workout_kcal_help)

            // Average heart rate uses the integer keypad at full width and has no error state of
            // its own.
            NumericField(form.avgHr, R.string.activity_workout_hr, { v -> onChange { it.copy(avgHr = v) } }, Modifier.fillMaxWidth())

            // The note is multi-line: minLines = 2 reserves two lines, and the field grows as more
            // text is entered.
            OutlinedTextField(
                value = form.note,
                onValueChange = { v -> onChange { it.copy(note = v) } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.activity_workout_note)) },
                minLines = 2,
            )

            // Disabling the button while form.saving is true stops a second onSave during a save
            // in progress, and the label switches to the saving text.
            Button(onClick = onSave, modifier = Modifier.fillMaxWidth(), enabled = !form.saving) {
                Text(stringResource(if (form.saving) R.string.activity_workout_saving else R.string.activity_workout_save))
            }
            // Delete is offered only for an existing workout (isNew false).
            if (!form.isNew) {
                TextButton(onClick = onDelete, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.activity_workout_delete)) }
            }
        }
    }
}

/**
 * isError only colours the field. The error message itself is drawn by WorkoutSheet below the row.
 */
@Composable
private fun TimeField(value: String, labelRes: Int, isError: Boolean, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        isError = isError,
        label = { Text(stringResource(labelRes)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/**
 * No error state is shown. The decimal parameter picks KeyboardType.Decimal over
 * KeyboardType.Number, and every change goes straight to onValueChange.
 */
@Composable
private fun NumericField(value: String, labelRes: Int, onValueChange: (String) -> Unit, modifier: Modifier = Modifier, decimal: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(stringResource(labelRes)) },
        keyboardOptions = KeyboardOptions(keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number),
        singleLine = true,
    )
}
