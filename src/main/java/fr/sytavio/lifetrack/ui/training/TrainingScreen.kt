/*
 * Draws the day's training from a TrainingUiState and holds no state of its own. Every change is a
 * callback: most are separate lambdas that default to doing nothing, and the day card receives a
 * TrainingActions whose onDeclareSportTypes is swapped for this screen's own. The completion,
 * sport-type and guidance sheets each open while their state field is non-null. Completion edits
 * travel as functions that transform the current form, and the caller applies them to its state.
 */
package fr.sytavio.lifetrack.ui.training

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.TrainingItem
import fr.sytavio.lifetrack.data.training.TrainingSportType
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The day's training in detail: day navigation, the day card with its notes and per-item actions,
 * corrections of logged completions, extras, the auto-tick rule and its replay, the next days and
 * the links to program, sessions, history and planning. The completion, sport-type and guidance
 * editors open as bottom sheets.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun TrainingScreen(
    state: TrainingUiState,
    actions: TrainingActions,
    modifier: Modifier = Modifier,
    onOpenProgram: () -> Unit = {},
    onOpenSessionHistory: () -> Unit = {},
    onOpenFullHistory: () -> Unit = {},
    onOpenPlanning: () -> Unit = {},
    onPreviousDay: () -> Unit = {},
    onNextDay: () -> Unit = {},
    onReturnToToday: () -> Unit = {},
    onToggleRule: () -> Unit = {},
    onReplayMatching: () -> Unit = {},
    onEditCompletion: (TrainingItem) -> Unit = {},
    onEditDismissed: () -> Unit = {},
    onEditChange: ((CompletionForm) -> CompletionForm) -> Unit = {},
    onEditSave: () -> Unit = {},
    onDeclareSportTypes: (TrainingItem) -> Unit = {},
    onDeclareDismissed: () -> Unit = {},
    onDeclaredSportToggled: (TrainingSportType) -> Unit = {},
    onDeclareSave: () -> Unit = {},
    onGuidanceDismissed: () -> Unit = {},
) {
    // One scrolling column holds the navigation and the day's content; the sheets are composed
    // after it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        // The previous, next and return-to-today controls all come from state.date, canGoForward
        // and isToday.
        DayNavigation(state, onPreviousDay, onNextDay, onReturnToToday)
        // While ticks are frozen, an explanation is shown above the day card.
        if (state.ticksFrozen) Explanation(R.string.training_date_mismatch)

        // copy swaps in this screen's declare callback, so the card's declare action reaches the
        // lambda given here instead of the one inside actions.
        TrainingTodayCard(
            state = state,
            actions = actions.copy(onDeclareSportTypes = onDeclareSportTypes),
            showNotes = true,
        )

        // Logged completions can be corrected.
        state.items.filter { it.isCorrectable }.forEach { item ->
            TextButton(onClick = { onEditCompletion(item) }) {
                Text(stringResource(R.string.training_log_edit) + " · " + item.name)
            }
        }

        // Each extra shows whether it was logged automatically or manually.
        if (state.extras.isNotEmpty()) {
            SectionHeader(title = stringResource(R.string.training_extras_title))
            state.extras.forEach { extra ->
                Column {
                    Text(extra.name, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        text = stringResource(
                            if (extra.isAutomatic) R.string.training_extra_auto else R.string.training_extra_manual,
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // The rule toggle exists only when there is a rule; its text is shown while ruleExpanded
        // is true.
        state.autoTickRule?.let { rule ->
            TextButton(onClick = onToggleRule) {
                Text(stringResource(if (state.ruleExpanded) R.string.training_rule_hide else R.string.training_rule_show))
            }
            if (state.ruleExpanded) {
                Text(stringResource(R.string.training_rule_title), style = MaterialTheme.typography.titleSmall)
                Explanation(text = rule)
            }
        }
        // The replay button is offered even when no rule is shown, and is disabled while a replay
        // runs or no day is loaded.
        OutlinedButton(
            onClick = onReplayMatching,
            enabled = !state.replaying && state.day != null,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(if (state.replaying) R.string.training_replay_running else R.string.training_replay))
        }
        // Each skipped replay message appears as its own explanation.
        state.replaySkipped.forEach { Explanation(text = it) }

        // For example, a session "Legs" with 4 items gives "<date> · Legs · 4 <items plural>". A
        // null session name leaves just the count, and a rest day shows the rest text.
        val upcoming = state.day?.upcoming.orEmpty()
        if (upcoming.isNotEmpty()) {
            SectionHeader(title = stringResource(R.string.training_upcoming_title))
            upcoming.forEach { day ->
                val detail = if (day.restDay) {
                    stringResource(R.string.training_upcoming_rest)
                } else {
                    listOfNotNull(
                        day.sessionName,
                        "${day.itemCount} " + pluralStringResource(R.plurals.training_upcoming_items, day.itemCount),
                    ).joinToString(" · ")
                }
                Text("${formatPlanDate(day.date)} · $detail", style = MaterialTheme.typography.bodyMedium)
            }
        }

        // Links to other screens, wrapped onto extra lines when they do not fit.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            TextButton(onClick = onOpenProgram) { Text(stringResource(R.string.training_program_open)) }
            TextButton(onClick = onOpenSessionHistory) { Text(stringResource(R.string.training_sessions_open)) }
            TextButton(onClick = onOpenFullHistory) { Text(stringResource(R.string.training_history_open)) }
            TextButton(onClick = onOpenPlanning) { Text(stringResource(R.string.training_planning_open)) }
        }
    }

    // Passing true as skipPartiallyExpanded makes the sheet open fully expanded.
    state.editing?.let { form ->
        ModalBottomSheet(onDismissRequest = onEditDismissed, sheetState = rememberModalBottomSheetState(true)) {
            CompletionSheet(form, onEditChange, onEditSave)
        }
    }
    // Chip toggles and save are sent back through the callbacks; the selection itself is held in
    // form.selected.
    state.declaring?.let { form ->
        ModalBottomSheet(onDismissRequest = onDeclareDismissed, sheetState = rememberModalBottomSheetState(true)) {
            SportTypesSheet(form, onDeclaredSportToggled, onDeclareSave)
        }
    }
    // The guidance sheet scrolls by itself, so long guidance stays reachable.
    state.guidance?.let { sheet ->
        ModalBottomSheet(onDismissRequest = onGuidanceDismissed, sheetState = rememberModalBottomSheetState(true)) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = LifeTrackSpacing.gutter)
                    .padding(bottom = LifeTrackSpacing.extraLarge),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            ) {
                Text(sheet.exerciseName, style = MaterialTheme.typography.titleMedium)
                ExerciseGuidance(sheet.content)
            }
        }
    }
}

@Composable
private fun DayNavigation(
    state: TrainingUiState,
    onPreviousDay: () -> Unit,
    onNextDay: () -> Unit,
    onReturnToToday: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The previous-day button reuses the right chevron rotated by 180 degrees.
        IconButton(onClick = onPreviousDay) {
            Icon(
                painter = painterResource(R.drawable.ic_journal_chevron_right),
                contentDescription = stringResource(R.string.training_previous_day),
                modifier = Modifier.rotate(180f),
            )
        }
        Text(
            text = formatPlanDate(state.date),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f),
        )
        // Days after today are not offered.
        IconButton(onClick = onNextDay, enabled = state.canGoForward) {
            // When forward is blocked, the content description switches to the blocked text to
            // match the disabled button.
            Icon(
                painter = painterResource(R.drawable.ic_journal_chevron_right),
                contentDescription = stringResource(
                    if (state.canGoForward) R.string.training_next_day else R.string.training_next_day_blocked,
                ),
            )
        }
    }
    // The return-to-today link appears only when the shown day is not today.
    if (!state.isToday) {
        TextButton(onClick = onReturnToToday) { Text(stringResource(R.string.training_return_to_today)) }
    }
}

/**
 * Each field sends onChange a copy that replaces only its own property, so concurrent edits of
 * other fields are not overwritten by a stale form.
 */
@Composable
private fun CompletionSheet(
    form: CompletionForm,
    onChange: ((CompletionForm) -> CompletionForm) -> Unit,
    onSave: () -> Unit,
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Text(stringResource(R.string.training_log_title), style = MaterialTheme.typography.titleMedium)
        Text(form.exerciseName, style = MaterialTheme.typography.bodyLarge)
        Explanation(R.string.training_log_intro)
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            NumberField(form.sets, R.string.training_log_sets, { v -> onChange { it.copy(sets = v) } }, Modifier.weight(1f))
            NumberField(form.reps, R.string.training_log_reps, { v -> onChange { it.copy(reps = v) } }, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            // Only weight and distance take decimals. Sets, reps and duration use the default of
            // NumberField.
            NumberField(form.weightKg, R.string.training_log_weight, { v -> onChange { it.copy(weightKg = v) } }, Modifier.weight(1f), decimal = true)
            NumberField(form.durationMin, R.string.training_log_duration, { v -> onChange { it.copy(durationMin = v) } }, Modifier.weight(1f))
        }
        NumberField(form.distanceKm, R.string.training_log_distance, { v -> onChange { it.copy(distanceKm = v) } }, Modifier.fillMaxWidth(), decimal = true)
        OutlinedTextField(
            value = form.note,
            onValueChange = { v -> onChange { it.copy(note = v) } },
            label = { Text(stringResource(R.string.training_log_note)) },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        // Save is disabled while saving and reuses the plan save label.
        Button(onClick = onSave, enabled = !form.saving, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_plan_save))
        }
    }
}

/**
 * Lists a chip for every TrainingSportType entry. A chip is selected when its type is in
 * form.selected, and a tap toggles it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SportTypesSheet(
    form: SportTypesForm,
    onToggled: (TrainingSportType) -> Unit,
    onSave: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Text(stringResource(R.string.training_item_declare_sports), style = MaterialTheme.typography.titleMedium)
        Text(form.exerciseName, style = MaterialTheme.typography.bodyLarge)
        Explanation(R.string.training_item_declare_help)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            TrainingSportType.entries.forEach { type ->
                FilterChip(
                    selected = type in form.selected,
                    onClick = { onToggled(type) },
                    label = { Text(stringResource(type.labelRes())) },
                )
            }
        }
        // Save is disabled while the form is saving.
        Button(onClick = onSave, enabled = !form.saving, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_plan_save))
        }
    }
}
