/*
 * Draws the live training screen from a TrainingLiveUiState and sends every gesture to a
 * TrainingLiveActions callback, so the only state held here is RestLine's ticking clock.
 * TrainingLiveScreen shows exactly one body: the close report, loading, unavailable, error, the
 * open session or the start choice. It then adds the dialogs, each driven by its own nullable
 * state field. OpenSession and FocusedItem show the session and its focused exercise.
 * SetEntryFields serves both the entry card and the correction dialog, and its inEditor flag tells
 * each action which of the two entries a change targets.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.LiveCloseReport
import fr.sytavio.lifetrack.data.training.LiveConflict
import fr.sytavio.lifetrack.data.training.LiveItem
import fr.sytavio.lifetrack.data.training.LiveRepUnit
import fr.sytavio.lifetrack.data.training.LiveSession
import fr.sytavio.lifetrack.data.training.LiveSessionMode
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.QuantityStepper
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.Instant
import kotlinx.coroutines.delay

/**
 * The live session: with no open session, the sessions that can be started (full or minimal);
 * with one, the focused exercise's set entry, its logged sets, the rest since the last set, the
 * other exercises and the finish/abandon actions. Conflicts, closing, corrections, deletions and
 * exact entry open as dialogs; a finished session shows its report.
 */
@Composable
fun TrainingLiveScreen(
    state: TrainingLiveUiState,
    actions: TrainingLiveActions,
    modifier: Modifier = Modifier,
    onOpenSessions: () -> Unit = {},
) {
    // One scrolling column holds the notice, the single chosen body and the stale label. The
    // dialogs are composed after it, outside the scroll, so they do not depend on which body is
    // showing.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
    ) {
        // The notice sits above every body, the report included, and is handed onNoticeShown.
        state.notice?.let { TrainingNoticeBar(it, actions.onNoticeShown) }
        // Read once into locals so the branches below all see the same value and can use it as
        // non-null.
        val session = state.session
        val report = state.report
        // Branch order decides precedence. A report beats every other flag, loading hides an
        // error, and the open session shows only when none of the earlier cases match. For
        // example, with a report present and showsError true, the report is what appears.
        when {
            report != null -> LiveReport(report, actions.onReportDismissed)
            state.showsLoading -> LoadingState(modifier = Modifier.fillMaxWidth())
            // Checked before the error branch, so an unavailable feature shows its explanation
            // rather than a retry.
            state.unavailable -> Explanation(R.string.training_unavailable_body)
            // When showsError is true but error is null, the message falls back to an empty
            // string.
            state.showsError -> ErrorState(
                message = state.error.orEmpty(),
                modifier = Modifier.fillMaxWidth(),
                onRetry = actions.onRetry,
            )
            // With no session and no other case matching, the start choice is shown.
            session != null -> OpenSession(state, session, actions)
            else -> StartChoice(state, actions, onOpenSessions)
        }
        // Shown under whichever body was chosen, whenever a stale label is set.
        state.staleLabel?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }

    // Each dialog depends only on its own state field. If several fields are set at once, all of
    // their dialogs are composed, in this order.
    state.conflict?.let { ConflictDialog(it, actions) }
    // Any closing value other than FINISH gets the abandon texts. Confirm and dismiss call the
    // same two actions for both kinds, so which closing is pending is read from state, not passed
    // here.
    state.closing?.let { closing ->
        val finish = closing == LiveClosing.FINISH
        ConfirmDialog(
            title = stringResource(if (finish) R.string.training_live_finish_title else R.string.training_live_abandon_title),
            body = stringResource(if (finish) R.string.training_live_finish_body else R.string.training_live_abandon_body),
            confirmLabel = stringResource(if (finish) R.string.training_live_finish_confirm else R.string.training_live_abandon_confirm),
            dismissLabel = stringResource(R.string.training_cancel),
            onConfirm = actions.onClosingConfirmed,
            onDismiss = actions.onClosingDismissed,
        )
    }
    // Only the presence of pendingDeletion matters here: onDeleteConfirmed takes no argument, so
    // the set being removed stays in state.
    state.pendingDeletion?.let {
        ConfirmDialog(
            title = stringResource(R.string.training_live_set_delete_title),
            body = stringResource(R.string.training_live_set_delete_body),
            confirmLabel = stringResource(R.string.training_live_set_remove),
            dismissLabel = stringResource(R.string.training_cancel),
            onConfirm = actions.onDeleteConfirmed,
            onDismiss = actions.onDeleteDismissed,
        )
    }
    // The item is looked up in the current session by the entry's id. If there is no session or no
    // such item, item is null, and SetEntryFields then leaves out the other-side and level
    // controls.
    state.editing?.let { entry ->
        val item = state.session?.item(entry.itemId)
        AlertDialog(
            onDismissRequest = actions.onEditDismissed,
            title = { Text(stringResource(R.string.training_live_correct_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                    // inEditor = true routes every change to the correction entry instead of the
                    // draft on the entry card.
                    SetEntryFields(entry, item, inEditor = true, actions = actions)
                    // The note can only be edited in this correction dialog; the entry card has no
                    // note field.
                    OutlinedTextField(
                        value = entry.note,
                        onValueChange = { v -> actions.onEntryChange(true) { it.copy(note = v) } },
                        label = { Text(stringResource(R.string.training_live_correct_note)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = actions.onEditSave, enabled = !state.busy) {
                    // Save is disabled while state.busy.
                    Text(stringResource(R.string.training_live_correct_save))
                }
            },
            dismissButton = {
                TextButton(onClick = actions.onEditDismissed) { Text(stringResource(R.string.training_cancel)) }
            },
        )
    }
    // The raw text is stored in state through onExactTyped and is only applied on
    // onExactCommitted. The decimal keyboard is a hint and does not restrict what can be typed.
    state.exact?.let { exact ->
        AlertDialog(
            onDismissRequest = actions.onExactDismissed,
            title = { Text(stringResource(R.string.training_live_exact_title), style = MaterialTheme.typography.titleMedium) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                    OutlinedTextField(
                        value = exact.text,
                        onValueChange = actions.onExactTyped,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Explanation(R.string.training_live_exact_hint)
                }
            },
            confirmButton = {
                TextButton(onClick = actions.onExactCommitted) { Text(stringResource(R.string.training_live_exact_apply)) }
            },
            dismissButton = {
                TextButton(onClick = actions.onExactDismissed) { Text(stringResource(R.string.training_cancel)) }
            },
        )
    }
}

/**
 * The mode chips only record state.startMode. onStart passes just the session id, so the chosen
 * mode has to come from state.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StartChoice(
    state: TrainingLiveUiState,
    actions: TrainingLiveActions,
    onOpenSessions: () -> Unit,
) {
    Text(stringResource(R.string.training_live_idle_title), style = MaterialTheme.typography.titleMedium)
    Explanation(R.string.training_live_idle_body)

    Text(stringResource(R.string.training_live_mode_title), style = MaterialTheme.typography.titleSmall)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        FilterChip(
            selected = state.startMode == LiveSessionMode.FULL,
            onClick = { actions.onModeChosen(LiveSessionMode.FULL) },
            label = { Text(stringResource(R.string.training_live_mode_full)) },
        )
        FilterChip(
            selected = state.startMode == LiveSessionMode.MINIMAL,
            onClick = { actions.onModeChosen(LiveSessionMode.MINIMAL) },
            label = { Text(stringResource(R.string.training_live_mode_minimal)) },
        )
    }
    // The minimal rule appears only when minimal data exists and MINIMAL is the selected mode.
    state.minimal?.takeIf { state.startMode == LiveSessionMode.MINIMAL }?.let { Explanation(text = it.rule) }

    SectionHeader(title = stringResource(R.string.training_live_startable_title))
    // An empty list gets an explanation, but the sessions button below is still offered.
    if (state.startable.isEmpty()) {
        Explanation(R.string.training_live_startable_empty)
    }
    state.startable.forEachIndexed { index, startable ->
        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(startable.name, style = MaterialTheme.typography.bodyLarge)
                // Each part drops out on its own. For example, itemCount 5 with plannedToday true
                // gives "5 <items plural> · <planned>". A null itemCount with plannedToday false
                // leaves details empty, and no second line is drawn.
                val details = listOfNotNull(
                    startable.itemCount?.let { "$it " + pluralStringResource(R.plurals.training_live_startable_items, it) },
                    stringResource(R.string.training_live_planned).takeIf { startable.plannedToday },
                )
                if (details.isNotEmpty()) {
                    Text(
                        details.joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Each row starts its own session id; every start button is disabled while state.busy.
            Button(onClick = { actions.onStart(startable.sessionId) }, enabled = !state.busy) {
                Text(stringResource(R.string.training_live_start))
            }
        }
    }
    OutlinedButton(onClick = onOpenSessions, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.training_live_sessions_open))
    }
}

/**
 * The open session: header, mode switch, warm-up, focused exercise, rest line, the other exercises
 * and the closing buttons, in that order.
 */
@Composable
private fun OpenSession(
    state: TrainingLiveUiState,
    session: LiveSession,
    actions: TrainingLiveActions,
) {
    Text(session.name, style = MaterialTheme.typography.titleLarge)
    // Uses the plural form for setsDone. For example, 3 reads "3 <sets plural>".
    val progress = "${session.setsDone} " + pluralStringResource(R.plurals.training_live_sets_posted, session.setsDone)
    Text(
        listOfNotNull(session.summary.modeLabel.takeIf { it.isNotEmpty() }, progress).joinToString(" · "),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // The minimal rule shows only while the session is in minimal mode and a rule exists.
    session.summary.minimalRule?.takeIf { session.isMinimal }?.let { Explanation(text = it) }
    // A session with no plan name counts as unlinked and gets the unlinked explanation.
    if (session.summary.planName == null) {
        Text(stringResource(R.string.training_live_unlinked_title), style = MaterialTheme.typography.titleSmall)
        Explanation(R.string.training_live_unlinked_body)
    }
    // The button always asks for the mode opposite to the current one: MINIMAL from full, FULL
    // from minimal.
    TextButton(
        onClick = {
            actions.onModeSwitched(if (session.isMinimal) LiveSessionMode.FULL else LiveSessionMode.MINIMAL)
        },
        enabled = !state.busy,
    ) {
        Text(stringResource(if (session.isMinimal) R.string.training_live_mode_switch_full else R.string.training_live_mode_switch_minimal))
    }
    session.warmup?.let { Explanation(text = it) }

    // With no focused item there is no entry card, but the rest line and the other exercises still
    // render.
    state.focused?.let { item -> FocusedItem(state, session, item, actions) }

    // RestLine emits nothing when no elapsed rest can be computed.
    RestLine(state, session)

    if (state.others.isNotEmpty()) {
        SectionHeader(title = stringResource(R.string.training_live_others_title))
        // Tapping a row anywhere focuses that item through its sessionItemId.
        state.others.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { actions.onFocusItem(item.sessionItemId) }
                    .padding(vertical = LifeTrackSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.exerciseName, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        text = if (item.isComplete) {
                            stringResource(R.string.training_live_item_done)
                        } else {
                            item.setsRemaining?.let { "$it " + pluralStringResource(R.plurals.training_live_item_remaining, it) }
                                ?: item.target.text.orEmpty()
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(stringResource(R.string.training_live_item_open), color = MaterialTheme.colorScheme.primary)
            }
        }
    }

    // These buttons only request closing. The confirmation appears through state.closing in the
    // dialog above.
    Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Button(onClick = actions.onFinishRequested, enabled = !state.busy, modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.training_live_finish))
        }
        OutlinedButton(onClick = actions.onAbandonRequested, enabled = !state.busy, modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.training_live_abandon))
        }
    }
}

/**
 * The card for the focused exercise: header, superset, target, last time and notes, guidance, then
 * the set entry, the logged sets and the volume.
 */
@Composable
private fun FocusedItem(
    state: TrainingLiveUiState,
    session: LiveSession,
    item: LiveItem,
    actions: TrainingLiveActions,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // A null picto is passed to ExercisePicto as an empty string.
                ExercisePicto(picto = item.effectivePicto.orEmpty())
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.exerciseName, style = MaterialTheme.typography.titleMedium)
                    // The resource label plus the next set index, and " / total" only when the
                    // target has a set count. For example, index 3 with 4 target sets gives
                    // "<label> 3 / 4"; with no target count it gives "<label> 3".
                    val setLine = stringResource(R.string.training_live_set_index) + " " + item.nextSetIndex +
                        (item.target.sets?.let { " / $it" } ?: "")
                    Text(setLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            // A superset line appears only when nameOf returns a name for the linked item id.
            session.nameOf(item.supersetWithItemId)?.let {
                Text(stringResource(R.string.training_live_superset) + " · " + it, style = MaterialTheme.typography.bodySmall)
            }
            item.target.text?.let {
                Text(stringResource(R.string.training_live_target) + " · " + it, style = MaterialTheme.typography.bodyMedium)
            }
            item.lastTime?.let { Explanation(text = it.text) }
            item.notes?.let { Explanation(text = it) }

            // The open flag is a single value in state, not one per item, so it carries over when
            // another item is focused.
            TextButton(onClick = actions.onToggleGuidance) {
                Text(stringResource(if (state.guidanceOpen) R.string.training_live_how_hide else R.string.training_live_how_show))
            }
            if (state.guidanceOpen) ExerciseGuidanceBody(item.guidance())

            // Entry fields and the post button appear only when the draft belongs to this item. A
            // draft for another item leaves the card with no entry.
            state.draft?.takeIf { it.itemId == item.sessionItemId }?.let { draft ->
                SetEntryFields(draft, item, inEditor = false, actions = actions)
                Button(onClick = actions.onPostSet, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                    // The label switches to the posting text while busy, and the button is
                    // disabled at the same time.
                    Text(stringResource(if (state.busy) R.string.training_live_posting else R.string.training_live_post))
                }
            }

            if (item.sets.isNotEmpty()) {
                Text(stringResource(R.string.training_live_sets_title), style = MaterialTheme.typography.titleSmall)
                // Each row offers a correction and a removal. Removal is only requested here; its
                // confirmation shows once state.pendingDeletion is set.
                item.sets.forEach { set ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "${set.index}. ${set.text}",
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                        )
                        TextButton(onClick = { actions.onEditSet(set) }, enabled = !state.busy) {
                            Text(stringResource(R.string.training_live_set_correct))
                        }
                        TextButton(onClick = { actions.onDeleteRequested(set) }, enabled = !state.busy) {
                            Text(stringResource(R.string.training_live_set_remove), color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
            // The volume line is hidden when volumeKg is null.
            item.volumeKg?.let {
                Text(
                    stringResource(R.string.training_live_volume) + " · " + formatLoadKg(it) + " " +
                        stringResource(R.string.training_live_weight_unit),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** The amount, other side, load, speed and level of one set, for the entry card or the correction. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SetEntryFields(
    entry: SetEntry,
    item: LiveItem?,
    inEditor: Boolean,
    actions: TrainingLiveActions,
) {
    // The SECONDS unit switches both the section title and the unit label of the amount stepper.
    val seconds = entry.unit == LiveRepUnit.SECONDS
    Text(
        stringResource(if (seconds) R.string.training_live_amount_seconds_title else R.string.training_live_amount_reps_title),
        style = MaterialTheme.typography.titleSmall,
    )
    // The format's toInt drops any fraction, so 12.0 shows as 12. Tapping the value asks for exact
    // entry of the amount in the same entry.
    QuantityStepper(
        value = entry.amount,
        onValueChange = { v -> actions.onEntryChange(inEditor) { it.copy(amount = v) } },
        step = entry.amountStep,
        range = entry.amountRange,
        unit = stringResource(if (seconds) R.string.training_live_duration_seconds else R.string.training_live_amount_reps),
        format = { it.toInt().toString() },
        onValueClick = { actions.onExactRequested(LiveExactTarget.AMOUNT, inEditor) },
    )
    // Other-side controls appear only for a known item whose isUnilateral is true.
    if (item?.isUnilateral == true) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The switch reflects whether otherSide is set. Turning it on or off goes through
            // onOtherSideToggled, so the action decides the starting value.
            Switch(
                checked = entry.otherSide != null,
                onCheckedChange = { actions.onOtherSideToggled(inEditor, it) },
            )
            Text(stringResource(R.string.training_live_other_side_show), modifier = Modifier.padding(start = LifeTrackSpacing.small))
        }
        entry.otherSide?.let { other ->
            Text(stringResource(R.string.training_live_other_side_title), style = MaterialTheme.typography.titleSmall)
            // The other side uses the same step and range as the main amount.
            QuantityStepper(
                value = other,
                onValueChange = { v -> actions.onEntryChange(inEditor) { it.copy(otherSide = v) } },
                step = entry.amountStep,
                range = entry.amountRange,
                unit = stringResource(R.string.training_live_amount_reps_side),
                format = { it.toInt().toString() },
                onValueClick = { actions.onExactRequested(LiveExactTarget.OTHER_SIDE, inEditor) },
            )
        }
    }
    // The load field is present only when the entry has a weight. Each press moves one step
    // through onLoadStep, with up true for plus.
    entry.weightKg?.let { kg ->
        LadderField(
            title = stringResource(R.string.training_live_weight_title),
            value = formatLoadKg(kg) + " " + stringResource(R.string.training_live_weight_unit),
            onStep = { up -> actions.onLoadStep(inEditor, up) },
            onExact = { actions.onExactRequested(LiveExactTarget.WEIGHT, inEditor) },
        )
    }
    // The speed field follows the same pattern as the load, shown only when the entry has a speed.
    entry.speedKmh?.let { kmh ->
        LadderField(
            title = stringResource(R.string.training_live_speed_title),
            value = formatSpeedKmh(kmh) + " " + stringResource(R.string.training_live_speed_unit),
            onStep = { up -> actions.onSpeedStep(inEditor, up) },
            onExact = { actions.onExactRequested(LiveExactTarget.SPEED, inEditor) },
        )
    }
    // A chip is selected when it equals entry.level. Tapping the selected chip sets the same level
    // again, so the chips cannot clear a level.
    val levels = item?.levels.orEmpty()
    if (levels.isNotEmpty()) {
        Text(stringResource(R.string.training_live_level_title), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            levels.forEach { level ->
                FilterChip(
                    selected = entry.level == level,
                    onClick = { actions.onEntryChange(inEditor) { it.copy(level = level) } },
                    label = { Text(level) },
                )
            }
        }
    }
}

/** A value stepped along the equipment's ladder; tapping the value asks for exact entry. */
@Composable
private fun LadderField(title: String, value: String, onStep: (Boolean) -> Unit, onExact: () -> Unit) {
    // Minus calls onStep(false) and plus calls onStep(true). The value between them takes the
    // remaining width, and tapping it calls onExact.
    Text(title, style = MaterialTheme.typography.titleSmall)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        OutlinedButton(onClick = { onStep(false) }) { Text("−") }
        Text(
            value,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onExact),
        )
        OutlinedButton(onClick = { onStep(true) }) { Text("+") }
    }
}

/** Time since the last set, ticking each second, beside the planned rest when there is one. */
@Composable
private fun RestLine(state: TrainingLiveUiState, session: LiveSession) {
    // now is local state refreshed each second. The effect is keyed on lastSetAt, so a newly
    // posted set restarts the loop and refreshes now at once. The loop ends when RestLine leaves
    // composition, because delay is cancelled with its coroutine.
    var now by remember { mutableStateOf(Instant.now()) }
    LaunchedEffect(session.rest.lastSetAt) {
        while (true) {
            now = Instant.now()
            delay(1_000)
        }
    }
    // When elapsedRestSeconds returns null nothing is drawn, though the effect above keeps
    // ticking.
    val elapsed = elapsedRestSeconds(session.rest, now, state.clockOffsetS) ?: return
    val parts = listOfNotNull(
        stringResource(R.string.training_live_rest) + " " + clockText(elapsed),
        session.rest.targetS?.let { stringResource(R.string.training_live_rest_planned) + " " + clockText(it.toLong()) },
    )
    Text(parts.joinToString(" · "), style = MaterialTheme.typography.bodyLarge)
}

/**
 * Minutes and zero-padded seconds, with no hour field. For example, 125 gives "2:05" and 3725
 * gives "62:05".
 */
private fun clockText(seconds: Long): String = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * The report after closing: the session name, the counts, the volume, the completed exercises, and
 * a close button that calls onReportDismissed.
 */
@Composable
private fun LiveReport(report: LiveCloseReport, onClose: () -> Unit) {
    Text(stringResource(R.string.training_live_report_title), style = MaterialTheme.typography.titleLarge)
    Text(report.session.name, style = MaterialTheme.typography.titleMedium)
    // The sets line is always present; the created, updated and unlinked lines appear only when
    // their count is above zero. For example, created 0 and updated 2 give the sets line plus "2
    // <updated plural>".
    val counts = listOfNotNull(
        "${report.session.setsDone} " + pluralStringResource(R.plurals.training_live_sets_posted, report.session.setsDone),
        report.createdCount.takeIf { it > 0 }?.let { "$it " + pluralStringResource(R.plurals.training_live_report_created, it) },
        report.updatedCount.takeIf { it > 0 }?.let { "$it " + pluralStringResource(R.plurals.training_live_report_updated, it) },
        report.unlinkedSets.takeIf { it > 0 }?.let { "$it " + pluralStringResource(R.plurals.training_live_report_unlinked, it) },
    )
    counts.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
    report.session.volumeKg?.let {
        Text(
            stringResource(R.string.training_live_volume) + " · " + formatLoadKg(it) + " " + stringResource(R.string.training_live_weight_unit),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // The help about updates shows only when there are completions and updatedCount is above zero.
    if (report.completions.isNotEmpty()) {
        SectionHeader(title = stringResource(R.string.training_live_exercises))
        report.completions.forEach { Text(it.exerciseName, style = MaterialTheme.typography.bodyMedium) }
        if (report.updatedCount > 0) Explanation(R.string.training_live_report_updated_help)
    }
    Button(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.training_live_report_close))
    }
}

/**
 * Confirm replaces the other session and dismiss resumes it. Tapping outside calls
 * onConflictDismissed, which is neither of the two.
 */
@Composable
private fun ConflictDialog(conflict: LiveConflict, actions: TrainingLiveActions) {
    AlertDialog(
        onDismissRequest = actions.onConflictDismissed,
        title = { Text(stringResource(R.string.training_live_conflict_title), style = MaterialTheme.typography.titleMedium) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                Text(conflict.message)
                conflict.sessionName?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
                // Uses the plural form for the conflicting session's set count.
                Text("${conflict.setsCount} " + pluralStringResource(R.plurals.training_live_conflict_sets, conflict.setsCount))
            }
        },
        confirmButton = {
            TextButton(onClick = actions.onReplaceOther) { Text(stringResource(R.string.training_live_conflict_replace)) }
        },
        dismissButton = {
            TextButton(onClick = actions.onResumeOther) { Text(stringResource(R.string.training_live_conflict_resume)) }
        },
    )
}
