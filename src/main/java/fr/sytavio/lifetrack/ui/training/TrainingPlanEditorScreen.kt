/*
 * Renders the training-plan editor from a single state object and reports every user action
 * through callbacks, keeping no state of its own beyond scroll and sheet state.
 * TrainingPlanEditorScreen picks one full-screen branch (loading, unavailable, error, no sessions,
 * or the form) by checking the state's flags in a fixed order. In the form, the week card shows
 * either stored session names through ReadOnlyWeekdayRow or editable rows through WeekdayRow.
 * Tapping an editable row reports the weekday through onPickerOpened, and the caller is expected
 * to set pickerWeekday, which opens a bottom sheet holding SessionPicker and its PickerRow
 * choices. A pick flows back through onSessionChange, and SupersedeCard appears only when both
 * showsSupersede and a supersede candidate are present.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.DateField
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.time.LocalDate

// Separator between the session names of a multi-session day.
private const val SESSION_JOIN = " + "

/**
 * Both row kinds use this fixed height, so the read-only week and the editable week have rows of
 * the same height.
 */
private val RowHeight = 56.dp

/**
 * The training-plan editor. The structure is one [fr.sytavio.lifetrack.ui.common.SectionCard]
 * per group:
 *
 *  - **Editor** - name, starts-on, optional ends-on, freetext notes.
 *  - **Week** - one row per weekday, each the weekday's session or "Rest day". Tapping a row opens
 *    a [SessionPicker] bottom sheet; "Rest day" is the first choice there.
 *  - **Supersede toggle** - shown when [TrainingPlanEditorUiState.showsSupersede] is set.
 *
 * Stateless: every moment is a field of [state]; every event is a lambda.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrainingPlanEditorScreen(
    state: TrainingPlanEditorUiState,
    modifier: Modifier = Modifier,
    onNameChange: (String) -> Unit = {},
    onNotesChange: (String) -> Unit = {},
    onStartsOnChange: (LocalDate) -> Unit = {},
    onEndsOnChange: (LocalDate?) -> Unit = {},
    onPickerOpened: (Int) -> Unit = {},
    onPickerDismissed: () -> Unit = {},
    onSessionChange: (weekday: Int, sessionId: Long?) -> Unit = { _, _ -> },
    onSupersedeChange: (Boolean) -> Unit = {},
    onSave: () -> Unit = {},
    onRetry: () -> Unit = {},
    onNoticeShown: () -> Unit = {},
    onOpenSessions: () -> Unit = {},
    onSaved: () -> Unit = {},
) {
    // Reports a completed save back up once the state says it went through.
    LaunchedEffect(state.saved) {
        // The effect restarts whenever state.saved changes and also on first composition, but it
        // calls onSaved only while saved is true. Because it sits before the branch choice, it
        // runs whichever branch is on screen. If the screen leaves composition and comes back with
        // saved still true, onSaved fires again.
        if (state.saved) onSaved()
    }

    when {
        // The branches are checked top to bottom, and the first true one wins. A loading state
        // therefore hides an error, and an error hides the no-sessions prompt.
        state.showsLoading -> LoadingState(modifier.fillMaxSize())

        state.unavailable -> EmptyState(
            title = stringResource(R.string.training_unavailable_title),
            modifier = modifier.fillMaxSize(),
            body = stringResource(R.string.training_unavailable_body),
        )

        // The branch is chosen only when error is non-null, so the message passed on is never
        // null.
        state.error != null -> ErrorState(
            message = state.error,
            modifier = modifier.fillMaxSize(),
            onRetry = onRetry,
        )

        // With no sessions on file, the week could offer nothing but rest days, so the form is
        // replaced by a prompt whose button calls onOpenSessions.
        state.hasNoSessions -> EmptyState(
            title = stringResource(R.string.training_plan_no_sessions_title),
            modifier = modifier.fillMaxSize(),
            body = stringResource(R.string.training_plan_no_sessions_body),
            action = {
                Button(onClick = onOpenSessions) { Text(stringResource(R.string.training_plan_no_sessions_action)) }
            },
        )

        else -> {
            // The form scrolls as one column, and the bottom sheet further down is declared
            // outside it, so the sheet is not part of the scrolled content.
            Column(
                modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = LifeTrackSpacing.gutter)
                    .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            ) {
                // The notice bar is shown only while state.notice is non-null, and it receives
                // onNoticeShown so the caller can clear the notice.
                state.notice?.let { TrainingNoticeBar(it, onNoticeShown) }

                SectionCard(titleRes = R.string.training_plan_editor_title, icon = R.drawable.ic_edit) {
                    // The supporting-text slot receives a lambda only while showsNameError is set.
                    // Passing null otherwise removes the slot, so no space is kept below a valid
                    // name.
                    OutlinedTextField(
                        value = state.name,
                        onValueChange = onNameChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.training_plan_name)) },
                        placeholder = { Text(stringResource(R.string.training_plan_name_hint)) },
                        isError = state.showsNameError,
                        supportingText = if (state.showsNameError) {
                            { Text(stringResource(R.string.training_plan_name_required)) }
                        } else {
                            null
                        },
                        singleLine = true,
                    )

                    // The date fields are disabled while a save is in progress, so the dates being
                    // saved cannot change underneath it.
                    DateField(
                        label = stringResource(R.string.training_plan_starts),
                        date = state.startsOn,
                        onDateChange = onStartsOnChange,
                        enabled = !state.saving,
                    )
                    // The end date is optional. Picking a date sends that date, and clearing sends
                    // null through the same onEndsOnChange callback, with noneLabel shown while no
                    // date is set.
                    DateField(
                        label = stringResource(R.string.training_plan_ends),
                        date = state.endsOn,
                        onDateChange = { onEndsOnChange(it) },
                        noneLabel = stringResource(R.string.training_plan_ends_none),
                        enabled = !state.saving,
                        onClear = { onEndsOnChange(null) },
                    )
                    // A single error line under both date fields covers the pair. Whether the
                    // dates conflict is decided in state.showsDateError, not here.
                    if (state.showsDateError) {
                        Text(
                            text = stringResource(R.string.training_plan_dates_invalid),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }

                    OutlinedTextField(
                        value = state.notes,
                        onValueChange = onNotesChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.training_plan_notes)) },
                        minLines = 2,
                    )
                }

                SectionCard(titleRes = R.string.training_plan_week_title) {
                    // The read-only mode draws from weekAsRead, which holds lists of session
                    // names. The editable mode draws from sessionsByWeekday, which holds session
                    // ids, each resolved to a name through state.sessionName.
                    if (state.weekIsReadOnly) {
                        // The stored week is shown as it is, without draft controls.
                        Explanation(R.string.training_plan_week_locked)
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                        ) {
                            for (weekday in WEEKDAY_ORDER) {
                                // A divider goes above every weekday except 0. Only where
                                // WEEKDAY_ORDER places 0 first does the top row go without a
                                // divider above it.
                                if (weekday > 0) {
                                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                }
                                // A weekday missing from weekAsRead becomes an empty list, which
                                // the row shows as the Rest day text.
                                val names = state.weekAsRead[weekday].orEmpty()
                                ReadOnlyWeekdayRow(weekday = weekday, sessionNames = names)
                            }
                        }
                    } else {
                        Explanation(R.string.training_plan_week_intro)
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                        ) {
                            for (weekday in WEEKDAY_ORDER) {
                                // The divider rule here is the same as in the read-only loop, so
                                // both modes draw the same separators.
                                if (weekday > 0) {
                                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                                }
                                // A weekday absent from the map has no id, so the row gets a null
                                // name and shows Rest day. The same happens if sessionName yields
                                // null for an id.
                                val sessionId = state.sessionsByWeekday[weekday]
                                WeekdayRow(
                                    weekday = weekday,
                                    sessionName = sessionId?.let { state.sessionName(it) },
                                    enabled = !state.saving,
                                    onClick = { onPickerOpened(weekday) },
                                )
                            }
                        }
                    }
                }

                // Both this flag and a non-null supersedeCandidate are needed, because
                // SupersedeCard returns early and draws nothing when the candidate is missing.
                if (state.showsSupersede) {
                    SupersedeCard(state = state, onSupersedeChange = onSupersedeChange)
                }

                // Disabling the button while saving blocks repeated taps from sending onSave again
                // before the first save finishes.
                Button(
                    onClick = onSave,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.saving,
                ) {
                    if (state.saving) {
                        // The spinner uses onPrimary so it stands out against the button's filled
                        // background, and the Spacer separates it from the Saving label.
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                        Spacer(Modifier.size(LifeTrackSpacing.small))
                        Text(stringResource(R.string.training_plan_saving))
                    } else {
                        Text(stringResource(R.string.training_plan_save))
                    }
                }
            }

            // The sheet is shown exactly while pickerWeekday is non-null. A pick only reports
            // onSessionChange, and a dismiss only reports onPickerDismissed, so closing the sheet
            // depends on the caller clearing pickerWeekday. Setting skipPartiallyExpanded opens
            // the sheet fully.
            state.pickerWeekday?.let { weekday ->
                ModalBottomSheet(
                    onDismissRequest = onPickerDismissed,
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                ) {
                    SessionPicker(
                        weekday = weekday,
                        state = state,
                        onPick = { sessionId -> onSessionChange(weekday, sessionId) },
                    )
                }
            }
        }
    }
}

/**
 * One read-only weekday row - the stored week, not draft controls. A rested day reads as the
 * Rest day sentence; a multi-session day joins its names ("Push + Legs").
 */
@Composable
private fun ReadOnlyWeekdayRow(
    weekday: Int,
    sessionNames: List<String>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(RowHeight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // The weighted day name takes the remaining width, which pushes the session text to the
        // row's end.
        Text(
            text = stringResource(weekdayName(weekday)),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        // For the names Push and Legs, the result is Push + Legs. An empty list joins to an empty
        // string, which ifEmpty replaces with the Rest day text. A list holding one blank name
        // also joins to an empty string and shows Rest day, but in the onSurface colour, because
        // the list is not empty.
        val joined = sessionNames.joinToString(SESSION_JOIN)
        // Joined names may take two lines before ellipsis, while the editable row allows one.
        Text(
            text = joined.ifEmpty { stringResource(R.string.training_program_rest_day) },
            style = MaterialTheme.typography.bodyMedium,
            color = if (sessionNames.isEmpty()) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

/** One weekday row: the day, its chosen session (or "Rest day"), and a chevron into the picker. */
@Composable
private fun WeekdayRow(
    weekday: Int,
    sessionName: String?,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The clickable modifier is disabled while saving, so no picker can be opened mid-save. The
    // row height stays the same either way.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(RowHeight)
            .clickable(enabled = enabled, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Text(
            text = stringResource(weekdayName(weekday)),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge,
        )
        // A null name stands for a rest day. It is shown in the muted onSurfaceVariant colour so
        // rest days read apart from chosen sessions.
        Text(
            text = sessionName ?: stringResource(R.string.training_program_rest_day),
            style = MaterialTheme.typography.bodyMedium,
            color = if (sessionName == null) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The chevron is decorative, so a null contentDescription keeps accessibility services
        // from announcing it. The row's click carries the action.
        Icon(
            painter = painterResource(R.drawable.ic_journal_chevron_right),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The session picker: "Rest day" first (picked as null), then every filed session by name. */
@Composable
private fun SessionPicker(
    weekday: Int,
    state: TrainingPlanEditorUiState,
    onPick: (sessionId: Long?) -> Unit,
) {
    // The current choice is read straight from the state, so after a pick the radio selection
    // moves once the caller updates sessionsByWeekday.
    val selected = state.sessionsByWeekday[weekday]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge)
            .selectableGroup(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        Text(
            text = stringResource(R.string.training_plan_pick_session, stringResource(weekdayName(weekday))),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = LifeTrackSpacing.small),
        )
        // Rest day is selected exactly when the weekday has no id, and picking it reports null.
        PickerRow(
            label = stringResource(R.string.training_program_rest_day),
            selected = selected == null,
            onClick = { onPick(null) },
        )
        // Choices follow catalogue order. Each one's subtitle is built from its item count, and
        // its row is selected when its id matches the stored one.
        state.catalogue.forEach { session ->
            PickerRow(
                label = session.name,
                subtitle = itemCountLabel(session.items.size),
                selected = selected == session.id,
                onClick = { onPick(session.id) },
            )
        }
    }
}

/**
 * One radio choice row, with an optional smaller subtitle line under the label.
 */
@Composable
private fun PickerRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    subtitle: String? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = LifeTrackSpacing.tight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // The radio button and the whole row share the same onClick, so tapping either reports the
        // same pick.
        RadioButton(selected = selected, onClick = onClick)
        Column(Modifier.weight(1f)) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle line is added only when one is given, so the Rest day row, which passes
            // none, stays a single line.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** The supersede toggle for the current plan; nothing is shown without a candidate. */
@Composable
private fun SupersedeCard(
    state: TrainingPlanEditorUiState,
    onSupersedeChange: (Boolean) -> Unit,
) {
    // Returning early from the composable draws nothing at all, not even the card, when no plan is
    // there to supersede.
    val candidate = state.supersedeCandidate ?: return
    SectionCard(titleRes = R.string.training_program_current, icon = R.drawable.ic_info) {
        // Tapping the row sends the negation of the current supersede value, while the checkbox
        // sends its new value itself. Both end in the same callback.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSupersedeChange(!state.supersede) },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Checkbox(
                checked = state.supersede,
                onCheckedChange = onSupersedeChange,
            )
            Text(
                text = stringResource(R.string.training_plan_supersede, candidate.name),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // When supersede is on, the notice gives the day before the new plan starts as the date.
        // For a plan starting on the first of a month, minusDays(1) gives the last day of the
        // previous month. When supersede is off, the notice names the candidate without any date.
        Explanation(
            if (state.supersede) {
                stringResource(
                    R.string.training_plan_supersede_notice,
                    candidate.name,
                    formatPlanDate(state.startsOn.minusDays(1)),
                )
            } else {
                stringResource(R.string.training_plan_supersede_add_notice, candidate.name)
            },
        )
    }
}
