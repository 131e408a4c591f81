/*
 * Draws the training list screen from one TrainingSessionsUiState and reports every user action
 * through callbacks; it keeps no state of its own beyond scroll positions. The main column shows
 * one of loading, unavailable, error or content, and the content lists sessions and then the
 * exercise catalogue, each row drawn by ListRow. The exercise editor sheet and the two delete
 * confirmations sit outside that column, so each shows whenever its state field is non-null,
 * whatever branch the column takes. Editor changes go back as transform functions, which the
 * caller applies to its current ExerciseEditorState.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingSession
import fr.sytavio.lifetrack.data.training.TrainingSportType
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The user's sessions and exercise library. A session opens its editor; an exercise opens the
 * exercise editor sheet. Deletions are confirmed in a dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrainingSessionsScreen(
    state: TrainingSessionsUiState,
    modifier: Modifier = Modifier,
    onAddSession: () -> Unit = {},
    onSessionSelected: (TrainingSession) -> Unit = {},
    onDeleteSession: (TrainingSession) -> Unit = {},
    onCancelDeleteSession: () -> Unit = {},
    onConfirmDeleteSession: () -> Unit = {},
    onEditExercise: (TrainingExercise?) -> Unit = {},
    onDismissExerciseEditor: () -> Unit = {},
    onExerciseFieldChange: ((ExerciseEditorState) -> ExerciseEditorState) -> Unit = {},
    onExerciseSportTypeToggle: (TrainingSportType) -> Unit = {},
    onSaveExercise: () -> Unit = {},
    onDeleteExercise: (TrainingExercise) -> Unit = {},
    onCancelDeleteExercise: () -> Unit = {},
    onConfirmDeleteExercise: () -> Unit = {},
    onRetry: () -> Unit = {},
    onMessageShown: () -> Unit = {},
) {
    // The whole screen scrolls as one column; the sheet and dialogs further down are not inside
    // it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        // The notice is drawn before the when, so it shows above loading, error and content alike,
        // and onMessageShown goes to the bar along with it.
        state.notice?.let { TrainingNoticeBar(it, onMessageShown) }
        when {
            // Branches are tested in order, so loading wins over unavailable and error when
            // several flags are true at once.
            state.showsLoading -> LoadingState(modifier = Modifier.fillMaxWidth())
            state.unavailable -> Explanation(R.string.training_unavailable_body)
            // A null error message is passed on as an empty string.
            state.showsError -> ErrorState(
                message = state.error.orEmpty(),
                modifier = Modifier.fillMaxWidth(),
                onRetry = onRetry,
            )
            else -> {
                SectionHeader(title = stringResource(R.string.training_sessions_section))
                // An empty list shows the placeholder; the loop below then draws nothing, and the
                // add button still follows.
                if (state.sessions.isEmpty()) {
                    EmptyState(
                        title = stringResource(R.string.training_sessions_empty_title),
                        body = stringResource(R.string.training_sessions_empty_body),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Dividers go only between rows, so three sessions give two dividers.
                state.sessions.forEachIndexed { index, session ->
                    if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    // listOfNotNull drops the archived label for a live session, so its subtitle
                    // is just the item count label, while an archived one shows the count, " · "
                    // and the archived label. While state.busy is true, both opening and deleting
                    // are off.
                    ListRow(
                        title = session.name,
                        subtitle = listOfNotNull(
                            itemCountLabel(session.items.size),
                            stringResource(R.string.training_catalog_archived).takeIf { session.archived },
                        ).joinToString(" · "),
                        enabled = !state.busy,
                        onOpen = { onSessionSelected(session) },
                        onDelete = { onDeleteSession(session) },
                    )
                }
                // Disabled while state.busy, like the rows above.
                Button(onClick = onAddSession, enabled = !state.busy, modifier = Modifier.fillMaxWidth(), content = sessionsNewLabel)

                SectionHeader(title = stringResource(R.string.training_catalog_section))
                if (state.exercises.isEmpty()) {
                    EmptyState(
                        title = stringResource(R.string.training_catalog_empty_title),
                        body = stringResource(R.string.training_catalog_empty_body),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                state.exercises.forEachIndexed { index, exercise ->
                    if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    // The subtitle joins the category label, muscle group and archived label with
                    // " · ", skipping the muscle group when it is null and the archived label when
                    // the exercise is live.
                    ListRow(
                        title = exercise.name,
                        subtitle = listOfNotNull(
                            stringResource(exercise.category.labelRes()),
                            exercise.muscleGroup,
                            stringResource(R.string.training_catalog_archived).takeIf { exercise.archived },
                        ).joinToString(" · "),
                        enabled = !state.busy,
                        onOpen = { onEditExercise(exercise) },
                        onDelete = { onDeleteExercise(exercise) },
                    )
                }
                // Passing null to onEditExercise asks for the editor without an existing exercise,
                // unlike a row tap, which passes the tapped exercise.
                OutlinedButton(
                    onClick = { onEditExercise(null) },
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                    content = catalogNewLabel,
                )
                // The stale label belongs to the content branch only, so it is hidden during
                // loading, unavailable and error.
                state.staleLabel?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    // rememberModalBottomSheetState(true) skips the partially expanded state, so the sheet opens
    // fully. Dismissing only calls onDismissExerciseEditor; the sheet stays until exerciseEditor
    // becomes null.
    state.exerciseEditor?.let { editor ->
        ModalBottomSheet(onDismissRequest = onDismissExerciseEditor, sheetState = rememberModalBottomSheetState(true)) {
            ExerciseEditorSheet(editor, onExerciseFieldChange, onExerciseSportTypeToggle, onSaveExercise)
        }
    }
    // Each dialog depends only on its pending field. Confirming or dismissing just calls back, and
    // the dialog stays until the caller clears that field. If both pending fields are set, both
    // dialogs are composed.
    state.pendingSessionDeletion?.let { session ->
        ConfirmDialog(
            title = session.name,
            body = stringResource(R.string.training_sessions_delete_body),
            confirmLabel = stringResource(R.string.training_sessions_delete_confirm),
            dismissLabel = stringResource(R.string.training_cancel),
            onConfirm = onConfirmDeleteSession,
            onDismiss = onCancelDeleteSession,
        )
    }
    state.pendingExerciseDeletion?.let { exercise ->
        ConfirmDialog(
            title = exercise.name,
            body = stringResource(R.string.training_catalog_delete_body),
            confirmLabel = stringResource(R.string.training_catalog_delete_confirm),
            dismissLabel = stringResource(R.string.training_cancel),
            onConfirm = onConfirmDeleteExercise,
            onDismiss = onCancelDeleteExercise,
        )
    }
}

/**
 * One list line. The text column is the tap target for opening, and the delete button at the end
 * is a separate target.
 */
@Composable
private fun ListRow(
    title: String,
    subtitle: String,
    enabled: Boolean,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text the remaining width and pushes the delete button to the right
        // edge. The click handler sits on the column only, so a tap on the button does not also
        // open the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(enabled = enabled, onClick = onOpen)
                .padding(vertical = LifeTrackSpacing.small),
        ) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The same enabled flag gates delete, so a busy screen blocks both actions of a row.
        TextButton(onClick = onDelete, enabled = enabled, content = programDeleteLabel)
    }
}

/**
 * Form for one exercise. Every field is read from editor, and every change is sent through
 * onChange as a copy of the state, except sport types, which go through onSportTypeToggle.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ExerciseEditorSheet(
    editor: ExerciseEditorState,
    onChange: ((ExerciseEditorState) -> ExerciseEditorState) -> Unit,
    onSportTypeToggle: (TrainingSportType) -> Unit,
    onSave: () -> Unit,
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // The title comes from isNew: the new wording for a fresh exercise, the edit wording
        // otherwise.
        Text(
            stringResource(if (editor.isNew) R.string.training_exercise_editor_new else R.string.training_exercise_editor_edit),
            style = MaterialTheme.typography.titleMedium,
        )
        OutlinedTextField(
            value = editor.name,
            onValueChange = { v -> onChange { it.copy(name = v, showsNameError = false) } },
            label = exerciseNameLabel,
            placeholder = exerciseNameHint,
            isError = editor.showsNameError,
            supportingText = if (editor.showsNameError) sessionNameRequired else null,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(stringResource(R.string.training_exercise_category), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // One chip per enum entry, selected by equality, so at most one category is
            // highlighted. Tapping a chip replaces the category; it does not toggle it.
            ExerciseCategory.entries.forEach { category ->
                FilterChip(
                    selected = editor.category == category,
                    onClick = { onChange { it.copy(category = category) } },
                    label = { Text(stringResource(category.labelRes())) },
                )
            }
        }
        Text(stringResource(R.string.training_exercise_unit), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // Same single-choice pattern as the categories, applied to the unit.
            ExerciseUnit.entries.forEach { unit ->
                FilterChip(
                    selected = editor.unit == unit,
                    onClick = { onChange { it.copy(unit = unit) } },
                    label = { Text(stringResource(unit.labelRes())) },
                )
            }
        }
        // Free text with no error state here.
        OutlinedTextField(
            value = editor.muscleGroup,
            onValueChange = { v -> onChange { it.copy(muscleGroup = v) } },
            label = exerciseMuscleLabel,
            placeholder = exerciseMuscleHint,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(stringResource(R.string.training_exercise_sports), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // Sports are a multi-select. A chip is on when its type is in editor.sportTypes, and
            // adding or removing a type is left to onSportTypeToggle.
            TrainingSportType.entries.forEach { type ->
                FilterChip(
                    selected = type in editor.sportTypes,
                    onClick = { onSportTypeToggle(type) },
                    label = { Text(stringResource(type.labelRes())) },
                )
            }
        }
        // The help text switches to the none wording while no sport is selected.
        Explanation(
            if (editor.sportTypes.isEmpty()) R.string.training_exercise_sports_none else R.string.training_exercise_sports_help,
        )
        // Unlike the name, notes are not single-line, and minLines = 2 gives them a taller box.
        OutlinedTextField(
            value = editor.notes,
            onValueChange = { v -> onChange { it.copy(notes = v) } },
            label = exerciseNotesLabel,
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        // Only an existing exercise can be archived; isNew hides both the switch and its help.
        if (!editor.isNew) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = editor.archived, onCheckedChange = { v -> onChange { it.copy(archived = v) } })
                Text(
                    stringResource(R.string.training_exercise_archive),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = LifeTrackSpacing.small),
                )
            }
            Explanation(R.string.training_exercise_archive_help)
        }
        // Disabled while editor.saving is true, so a second tap cannot call onSave again until
        // saving ends.
        Button(onClick = onSave, enabled = !editor.saving, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_plan_save))
        }
    }
}
