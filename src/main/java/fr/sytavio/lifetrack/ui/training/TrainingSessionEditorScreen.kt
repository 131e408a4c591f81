/*
 * Turns one TrainingSessionEditorUiState into either a full-screen status (loading, unavailable,
 * error, empty catalog) or the editable session form, and sends every user action back through
 * callbacks instead of keeping form state itself. Checks run in a fixed order, and each status
 * branch returns early, so the two bottom sheets below the `when` are drawn only alongside the
 * form. The exercise picker sheet appears while `pickerOpen` is true. The targets sheet appears
 * while `editingLine` holds a valid line index. Line edits travel up as an index plus a
 * `SessionLineForm` transform, which the state owner applies, and a `saved` flag hands control
 * back through `onSaved`.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Side of each move/remove button in `ArrowButton`, kept at 44 dp so the small 20 dp icon still
 * has a comfortable tap area.
 */
private val TouchTarget = 44.dp
/**
 * Pictogram size for each exercise row in the picker sheet.
 */
private val PickerPictoSize = 32.dp

/**
 * The create-session form: a name, notes and the planned lines, each line built from the
 * exercise catalog through a picker sheet and edited in its own targets sheet. Save sits
 * full-width below the cards.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrainingSessionEditorScreen(
    state: TrainingSessionEditorUiState,
    modifier: Modifier = Modifier,
    onNameChange: (String) -> Unit = {},
    onNotesChange: (String) -> Unit = {},
    onPickerOpened: () -> Unit = {},
    onPickerDismissed: () -> Unit = {},
    onExerciseAdded: (TrainingExercise) -> Unit = {},
    onLineRemoved: (Int) -> Unit = {},
    onLineMoved: (index: Int, delta: Int) -> Unit = { _, _ -> },
    onLineEditorOpened: (Int) -> Unit = {},
    onLineEditorDismissed: () -> Unit = {},
    onLineChange: (index: Int, transform: (SessionLineForm) -> SessionLineForm) -> Unit = { _, _ -> },
    onSave: () -> Unit = {},
    onRetry: () -> Unit = {},
    onNoticeShown: () -> Unit = {},
    onSaved: () -> Unit = {},
) {
    // Keyed on the flag so it fires once the save has gone through.
    LaunchedEffect(state.saved) {
        // The effect restarts only when `saved` changes value, so recompositions with the same
        // flag do not call `onSaved` again. If the state already says saved on first composition,
        // it fires right away.
        if (state.saved) onSaved()
    }

    // Order: loading → unavailable → error → empty → form.
    when {
        // Loading is checked first, so a loading state hides even a pending error or notice.
        state.showsLoading -> {
            LoadingState(modifier.fillMaxSize())
            // Returning here also skips both sheets below, so a set `pickerOpen` or `editingLine`
            // shows nothing while loading.
            return
        }
        state.unavailable -> {
            EmptyState(
                title = stringResource(R.string.training_unavailable_title),
                modifier = modifier.fillMaxSize(),
                body = stringResource(R.string.training_unavailable_body),
            )
            return
        }
        // The error text is shown as given, and retry is left entirely to the caller through
        // `onRetry`.
        state.error != null -> {
            ErrorState(
                message = state.error,
                modifier = modifier.fillMaxSize(),
                onRetry = onRetry,
            )
            return
        }
        // No exercise yet: a session line needs one.
        state.hasNoExercises -> {
            // Shown instead of the form when the catalog has no exercise, since the picker would
            // have nothing to offer.
            EmptyState(
                title = stringResource(R.string.training_catalog_empty_title),
                modifier = modifier.fillMaxSize(),
                body = stringResource(R.string.training_session_catalog_empty),
            )
            return
        }
        else -> Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        ) {
            // The notice sits above the cards. `onShown` lets the owner clear it so it is not
            // shown again.
            state.notice?.let { TrainingNoticeBar(notice = it, onShown = onNoticeShown) }

            SectionCard(titleRes = R.string.training_session_editor_title, icon = R.drawable.ic_edit) {
                // The error text and the red outline both come from `showsNameError`, so they
                // always appear and disappear together.
                OutlinedTextField(
                    value = state.name,
                    onValueChange = onNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.training_session_name)) },
                    placeholder = { Text(stringResource(R.string.training_session_name_hint)) },
                    supportingText = if (state.showsNameError) {
                        { Text(stringResource(R.string.training_session_name_required)) }
                    } else {
                        // A null `supportingText` removes the slot entirely rather than leaving an
                        // empty line under the field.
                        null
                    },
                    isError = state.showsNameError,
                    singleLine = true,
                )
                // No error handling here: notes are free text and not checked by this screen.
                OutlinedTextField(
                    value = state.notes,
                    onValueChange = onNotesChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.training_plan_notes)) },
                    minLines = 2,
                )
            }

            SectionCard(titleRes = R.string.training_session_lines) {
                // The same string serves as a neutral hint here and as red error text below when
                // `showsLinesError` is set. With no lines and the error flag on, both are shown.
                if (state.lines.isEmpty()) {
                    Explanation(R.string.training_session_lines_required)
                }
                // Each row captures its current index in its callbacks. After a move or remove,
                // the next composition rebuilds them with the new positions.
                state.lines.forEachIndexed { index, line ->
                    if (index > 0) {
                        // A divider only between rows: none before the first, none after the last.
                        HorizontalDivider(
                            color = MaterialTheme.colorScheme.outlineVariant,
                        )
                    }
                    // Passing `lastIndex` lets the row disable its down arrow on the last line.
                    // `enabled` is false while saving, which locks every row action.
                    LineRow(
                        line = line,
                        index = index,
                        lastIndex = state.lines.lastIndex,
                        enabled = !state.saving,
                        onOpen = { onLineEditorOpened(index) },
                        onMove = { delta -> onLineMoved(index, delta) },
                        onRemove = { onLineRemoved(index) },
                    )
                }
                if (state.showsLinesError) {
                    Text(
                        text = stringResource(R.string.training_session_lines_required),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Opens the exercise picker; disabled while saving or when nothing is left to pick.
                OutlinedButton(
                    onClick = onPickerOpened,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.saving && state.pickable.isNotEmpty(),
                ) {
                    // Decorative icon with no content description, since the text next to it
                    // already names the action.
                    Icon(
                        painter = painterResource(R.drawable.ic_add),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    // Gap between the add icon and its label.
                    Spacer(modifier = Modifier.size(LifeTrackSpacing.small))
                    Text(text = stringResource(R.string.training_session_add_line))
                }
            }

            // Disabled while saving, so a second tap cannot send another `onSave` before the first
            // finishes.
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.saving,
            ) {
                // While saving, a small spinner and a "saving" label replace the save label inside
                // the same button.
                if (state.saving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.size(LifeTrackSpacing.small))
                    Text(text = stringResource(R.string.training_plan_saving))
                } else {
                    Text(text = stringResource(R.string.training_plan_save))
                }
            }
        }
    }

    // The exercise picker, shown as a bottom sheet over the editor.
    if (state.pickerOpen) {
        // With `skipPartiallyExpanded`, the sheet opens straight to full height instead of
        // stopping halfway.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The sheet stays composed only while `pickerOpen` is true. Dismissing just reports
        // `onPickerDismissed`, and the sheet goes away once the owner clears the flag.
        ModalBottomSheet(onDismissRequest = onPickerDismissed, sheetState = sheetState) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = LifeTrackSpacing.gutter)
                    .padding(bottom = LifeTrackSpacing.extraLarge),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            ) {
                Text(
                    text = stringResource(R.string.training_session_pick),
                    modifier = Modifier.padding(bottom = LifeTrackSpacing.small),
                    style = MaterialTheme.typography.titleMedium,
                )
                // Tapping a row only reports `onExerciseAdded`. Whether the sheet then closes
                // depends on how the owner updates `pickerOpen`.
                state.pickable.forEach { exercise ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onExerciseAdded(exercise) }
                            .padding(vertical = LifeTrackSpacing.small),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                    ) {
                        // `effectivePicto` supplies the pictogram for each exercise row.
                        ExercisePicto(picto = exercise.effectivePicto, size = PickerPictoSize)
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = exercise.name, style = MaterialTheme.typography.bodyLarge)
                            // Under the name, the exercise category's label resource is shown as a
                            // secondary line.
                            Text(
                                text = stringResource(exercise.category.labelRes()),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Icon(
                            painter = painterResource(R.drawable.ic_add),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
    }

    // The per-line targets editor: a second bottom sheet over the editor.
    state.editingLine?.let { index ->
        val line = state.lines.getOrNull(index) ?: return@let
        // The `getOrNull` guard above drops the sheet when `editingLine` points past the list. For
        // example, index 3 with three lines (0..2) shows nothing.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Swiping the sheet away and tapping Done both call `onLineEditorDismissed`, so the two
        // exits behave the same.
        ModalBottomSheet(onDismissRequest = onLineEditorDismissed, sheetState = sheetState) {
            // Each transform is sent with the captured index, so the owner updates exactly the
            // line this sheet was opened for.
            LineTargetsSheet(
                line = line,
                onChange = { transform -> onLineChange(index, transform) },
                onDone = onLineEditorDismissed,
            )
        }
    }
}

/**
 * One row of the lines list: the exercise name and the target summary of a planned line.
 * Tapping the row opens the targets sheet; two arrows reorder the line and the ✕ removes it.
 */
@Composable
private fun LineRow(
    line: SessionLineForm,
    index: Int,
    lastIndex: Int,
    enabled: Boolean,
    onOpen: () -> Unit,
    onMove: (Int) -> Unit,
    onRemove: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The whole row opens the targets sheet. While `enabled` is false, taps are ignored. The
        // icon buttons inside handle their own taps, so tapping them does not open the sheet.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled, onClick = onOpen)
                .padding(vertical = LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // The text column takes the remaining width, so the three 44 dp buttons keep their
            // size and a long exercise name is cut with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = line.exerciseName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // When `targetLine` yields null for these targets, the generic line title is shown
                // instead of a summary.
                Text(
                    text = targetLine(line.targets)
                        ?: stringResource(R.string.training_session_line_title),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Move the line up or down, disabled at each edge.
            ArrowButton(
                iconRes = R.drawable.ic_expand_less,
                descriptionRes = R.string.training_session_move_up,
                enabled = enabled && index > 0,
                onClick = { onMove(-1) },
            )
            // Disabled on the last row: with three lines, index 2 equals `lastIndex` 2. A single
            // line disables both arrows, since index 0 is both first and last.
            ArrowButton(
                iconRes = R.drawable.ic_expand_more,
                descriptionRes = R.string.training_session_move_down,
                enabled = enabled && index < lastIndex,
                onClick = { onMove(1) },
            )
            // Removes the line.
            ArrowButton(
                iconRes = R.drawable.ic_close,
                descriptionRes = R.string.training_session_remove_line,
                enabled = enabled,
                onClick = onRemove,
            )
        }
    }
}

/**
 * A 44 dp icon button used by [LineRow] to move and remove a line. When disabled the icon is
 * dimmed rather than hidden.
 */
@Composable
private fun ArrowButton(
    iconRes: Int,
    descriptionRes: Int,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The button is sized to `TouchTarget`, while the icon inside stays at 20 dp.
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(TouchTarget),
        enabled = enabled,
    ) {
        // The tint switches by hand to `outlineVariant` when disabled, so an unavailable arrow
        // reads as dimmed.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = stringResource(descriptionRes),
            modifier = Modifier.size(20.dp),
            tint = if (enabled) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.outlineVariant
            },
        )
    }
}

/**
 * The per-line targets editor: the exercise name as header, the target fields (sets / reps /
 * weight / duration / distance + note) and a closing button. Every change goes straight to the
 * form state through [onChange].
 */
@Composable
private fun LineTargetsSheet(
    line: SessionLineForm,
    onChange: (transform: (SessionLineForm) -> SessionLineForm) -> Unit,
    onDone: () -> Unit,
) {
    // Scrollable so every field stays reachable in the sheet on short screens or with the keyboard
    // open.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        // The exercise name heads the sheet. It is shown here but never edited in this sheet.
        Text(text = line.exerciseName, style = MaterialTheme.typography.titleMedium)
        Text(
            text = stringResource(R.string.training_session_line_title),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Sets and reps share a row with equal widths. Top alignment keeps the two fields level.
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            // Each field wraps its update in a `copy` transform that replaces only its own
            // property. Applying it to the owner's current line keeps the other targets as they
            // are.
            NumberField(
                value = line.sets,
                labelRes = R.string.training_log_sets,
                onValueChange = { value -> onChange { it.copy(sets = value) } },
                modifier = Modifier.weight(1f),
            )
            NumberField(
                value = line.reps,
                labelRes = R.string.training_log_reps,
                onValueChange = { value -> onChange { it.copy(reps = value) } },
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight accepts a fractional value, so it asks for the decimal keyboard.
            NumberField(
                value = line.weightKg,
                labelRes = R.string.training_log_weight,
                onValueChange = { value -> onChange { it.copy(weightKg = value) } },
                modifier = Modifier.weight(1f),
                decimal = true,
            )
            // Duration has no `decimal` flag, so it gets the plain number keyboard.
            NumberField(
                value = line.durationMin,
                labelRes = R.string.training_log_duration,
                onValueChange = { value -> onChange { it.copy(durationMin = value) } },
                modifier = Modifier.weight(1f),
            )
        }
        // Distance gets the full width on its own row and also uses the decimal keyboard.
        NumberField(
            value = line.distanceKm,
            labelRes = R.string.training_log_distance,
            onValueChange = { value -> onChange { it.copy(distanceKm = value) } },
            modifier = Modifier.fillMaxWidth(),
            decimal = true,
        )
        // The line note is plain text that goes through the same transform path as the numeric
        // targets.
        OutlinedTextField(
            value = line.note,
            onValueChange = { value -> onChange { it.copy(note = value) } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.training_session_line_note)) },
            minLines = 2,
        )
        // Every change has already reached the state through `onChange`, so Done has nothing to
        // commit and only closes the sheet.
        TextButton(
            onClick = onDone,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Reuses the apply label from the planning time dialog.
            Text(text = stringResource(R.string.training_planning_time_dialog_apply))
        }
    }
}

/**
 * A public single-line text field for numeric targets. Its value stays a String, so empty or
 * partial input such as "12." is kept exactly as typed. `decimal` only picks which soft keyboard
 * is requested, and that choice is a hint that does not filter characters.
 */
@Composable
fun NumberField(
    value: String,
    labelRes: Int,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    decimal: Boolean = false,
) {
    // Input goes straight to `onValueChange` with no parsing or filtering here, so any checking of
    // the text is left to the receiver.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(stringResource(labelRes)) },
        keyboardOptions = KeyboardOptions(
            keyboardType =
                if (decimal) KeyboardType.Decimal else KeyboardType.Number,
        ),
        singleLine = true,
    )
}
