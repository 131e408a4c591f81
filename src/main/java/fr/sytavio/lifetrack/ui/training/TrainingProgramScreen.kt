/*
 * Renders the training program screen from one TrainingProgramUiState. It picks exactly one of
 * loading, unavailable, error, empty or plan-list content, and always adds the navigation buttons
 * beneath it. Plans arrive split into current, upcoming and past lists. Each non-empty list
 * becomes a titled section of cards showing dates, load facts, a weekday strip, a per-session
 * legend and optional program text. Every user action is passed upward through callbacks, and
 * deletion takes two steps: a card reports the plan, the state then carries pendingDeletion, and
 * the confirm dialog sends confirm or dismiss back.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.TrainingInitialPhase
import fr.sytavio.lifetrack.data.training.TrainingPlan
import fr.sytavio.lifetrack.ui.common.ConfirmDialog
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.components.EmptyState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors
import kotlinx.coroutines.delay

/**
 * Every callback defaults to a no-op, so a caller can pass only the state. The screen changes
 * nothing itself and relies on the caller to update state after each callback, for example
 * clearing the notice after onNoticeShown.
 */
@Composable
fun TrainingProgramScreen(
    state: TrainingProgramUiState,
    modifier: Modifier = Modifier,
    onCreate: () -> Unit = {},
    onEdit: (TrainingPlan) -> Unit = {},
    onOpenSessions: () -> Unit = {},
    onOpenEquipment: () -> Unit = {},
    onOpenHistory: () -> Unit = {},
    onDeleteRequested: (TrainingPlan) -> Unit = {},
    onDeleteDismissed: () -> Unit = {},
    onDeleteConfirmed: () -> Unit = {},
    onRetry: () -> Unit = {},
    onNoticeShown: () -> Unit = {},
) {
    // Scrolling is applied before the padding, so the gutter and the bottom space scroll with the
    // content rather than staying fixed at the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        // The notice sits above whichever branch is chosen below, so it also shows during loading,
        // unavailable or error states.
        state.notice?.let { notice ->
            TrainingNoticeBar(notice, onNoticeShown)
        }

        when {
            // Branches are checked in order. Loading hides everything else, and unavailable wins
            // over an error, so a state that is both loading and empty shows only the loading
            // indicator.
            state.showsLoading -> LoadingState(Modifier.fillMaxWidth())
            state.unavailable -> Card(
                shape = MaterialTheme.shapes.large,
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
            ) {
                Text(
                    stringResource(R.string.training_unavailable_body),
                    modifier = Modifier.padding(LifeTrackSpacing.insideCard),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            state.showsError -> ErrorState(
                state.error ?: "",
                Modifier.fillMaxWidth(),
                onRetry = onRetry,
            )
            // The empty state carries its own create button, which is why the full-width create
            // button further down is left out when isEmpty is true.
            state.isEmpty -> EmptyState(
                stringResource(R.string.training_program_empty_title),
                Modifier.fillMaxWidth(),
                stringResource(R.string.training_program_empty_body),
                action = {
                    Button(onClick = onCreate) {
                        Text(stringResource(R.string.training_program_new))
                    }
                },
            )
            else -> {
                // Sections render in current, upcoming, past order. An empty list draws nothing,
                // and all sections share the busy flag, so every edit and delete button locks
                // together.
                Bucket(R.string.training_program_current, state.current, state.busy, onEdit, onDeleteRequested)
                Bucket(R.string.training_program_upcoming, state.upcoming, state.busy, onEdit, onDeleteRequested)
                Bucket(R.string.training_program_past, state.past, state.busy, onEdit, onDeleteRequested)
            }
        }

        // This shows for the unavailable and error branches too, not only the plan list. It is
        // disabled while busy, so a new plan cannot be started during a pending operation.
        if (!state.isEmpty && !state.showsLoading) {
            Button(
                onClick = onCreate,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.busy,
            ) {
                Text(stringResource(R.string.training_program_new))
            }
        }

        // These three navigation buttons sit outside the when, so they stay reachable in every
        // state, including loading.
        OutlinedButton(onClick = onOpenSessions, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_sessions_open))
        }
        OutlinedButton(onClick = onOpenEquipment, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_equipment_open))
        }
        OutlinedButton(onClick = onOpenHistory, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.training_history_open))
        }

        // staleLabel is shown exactly as supplied; the screen does not build or format it.
        state.staleLabel?.let { label ->
            Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    // This sits outside the Column, so the dialog appears whenever pendingDeletion is set,
    // whatever branch is showing. The confirm and dismiss callbacks carry no plan, so the caller
    // must keep track of which plan was requested.
    state.pendingDeletion?.let { plan ->
        ConfirmDialog(
            stringResource(R.string.training_program_delete_confirm, plan.name),
            stringResource(R.string.training_program_delete_body),
            stringResource(R.string.training_confirm_delete),
            stringResource(R.string.training_cancel),
            onDeleteConfirmed,
            onDeleteDismissed,
        )
    }
}

/** A short notice that reports itself shown after [NoticeMillis]. */
@Composable
fun TrainingNoticeBar(
    notice: TrainingNotice,
    onShown: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on notice.id: a new id restarts the wait, while recomposing with the same id keeps the
    // running timer. If the bar leaves composition before NoticeMillis passes, the coroutine is
    // cancelled and onShown is not called.
    LaunchedEffect(notice.id) {
        delay(NoticeMillis)
        onShown()
    }
    // The same colour tints both the icon and the text, so they read as one error or success mark.
    val color = if (notice.isError) {
        MaterialTheme.colorScheme.error
    } else {
        MaterialTheme.semanticColors.positive
    }
    val text = noticeText(notice)
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the text beside the icon already states the notice;
        // the icon only repeats it visually.
        Icon(
            painter = painterResource(
                if (notice.isError) R.drawable.ic_warning else R.drawable.ic_check,
            ),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = color,
        )
        Text(text, style = MaterialTheme.typography.bodySmall, color = color)
    }
}

/**
 * count is passed twice: once to pick the plural form and once as the format argument, so the
 * number appears in the chosen wording.
 */
@Composable
fun itemCountLabel(count: Int): String =
    pluralStringResource(R.plurals.training_session_items, count, count)

@Composable
private fun Bucket(
    titleRes: Int,
    plans: List<TrainingPlan>,
    busy: Boolean,
    onEdit: (TrainingPlan) -> Unit,
    onDelete: (TrainingPlan) -> Unit,
) {
    // Returning early keeps a section header from appearing over an empty list.
    if (plans.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        SectionHeader(title = stringResource(titleRes))
        plans.forEach { plan ->
            PlanCard(plan = plan, busy = busy, onEdit = onEdit, onDelete = onDelete)
        }
    }
}

@Composable
private fun PlanCard(
    plan: TrainingPlan,
    busy: Boolean,
    onEdit: (TrainingPlan) -> Unit,
    onDelete: (TrainingPlan) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // Long plan names are cut at two lines with an ellipsis, so one card's title cannot
            // grow without bound.
            Text(plan.name, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)

            // Open-ended plans only show their start date.
            val span = plan.endsOn?.let { end ->
                stringResource(R.string.training_program_span, formatPlanDate(plan.startsOn), formatPlanDate(end))
            } ?: stringResource(R.string.training_program_from, formatPlanDate(plan.startsOn))
            Text(span, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

            PlanFacts(plan)

            // The strip and the legend read the same weekday entries. The strip marks which days
            // train, and the legend shows which session falls on which day.
            WeekStrip(plan)
            WeekLegend(plan)

            plan.notes?.let { notes ->
                Text(notes, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            ProgramText(plan)

            // Both buttons pass this card's own plan back and are disabled together while busy.
            Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                TextButton(onClick = { onEdit(plan) }, enabled = !busy) {
                    Text(stringResource(R.string.training_edit))
                }
                TextButton(onClick = { onDelete(plan) }, enabled = !busy) {
                    Text(stringResource(R.string.training_program_delete))
                }
            }
        }
    }
}

/** The declared load facts, folded into one quiet line. Nothing when none was written down. */
@Composable
private fun PlanFacts(plan: TrainingPlan) {
    // Each fact is added only when its field is set, in a fixed order. Example: sessionsPerWeek 3,
    // sessionMinutes null and minGapHours 48 give the per-week plural for 3 and the gap text for
    // 48, joined by FACT_SEPARATOR.
    val facts = buildList {
        plan.sessionsPerWeek?.let { add(pluralStringResource(R.plurals.training_program_per_week, it, it)) }
        plan.sessionMinutes?.let { add(stringResource(R.string.training_program_session_minutes, it)) }
        plan.minGapHours?.let { add(stringResource(R.string.training_program_min_gap, it)) }
    }
    // With no facts the composable emits nothing, so the card gets no blank line.
    if (facts.isEmpty()) return
    Text(facts.joinToString(FACT_SEPARATOR), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Principle, cautions, initial phase and progression rules; nothing when the plan has none of them. */
@Composable
private fun ProgramText(plan: TrainingPlan) {
    // The hasProgramText guard keeps an empty Column out of the card when the plan has no program
    // text at all.
    if (!plan.hasProgramText) return
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        plan.principle?.let { Paragraph(R.string.training_program_principle, it) }

        if (plan.cautions.isNotEmpty()) {
            Text(stringResource(R.string.training_program_cautions), style = MaterialTheme.typography.titleSmall)
            plan.cautions.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }

        // The heading shows whenever initialPhase is set, even if weeks, sets, sessions and note
        // are all missing.
        plan.initialPhase?.let { phase ->
            Text(stringResource(R.string.training_program_initial_phase), style = MaterialTheme.typography.titleSmall)
            // phaseLine returns null when neither weeks nor sets is set, so no empty line is drawn
            // under the heading.
            phaseLine(phase)?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            if (phase.appliesToSessions.isNotEmpty()) {
                Text(
                    stringResource(R.string.training_program_phase_applies, phase.appliesToSessions.joinToString(LIST_SEPARATOR)),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            phase.note?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }

        // Each of the four rules is its own titled paragraph and is skipped when null. A rules
        // object with all four null leaves just the heading.
        plan.progressionRules?.let { rules ->
            Text(stringResource(R.string.training_program_rules), style = MaterialTheme.typography.titleSmall)
            rules.up?.let { Paragraph(R.string.training_program_rule_up, it) }
            rules.down?.let { Paragraph(R.string.training_program_rule_down, it) }
            rules.stall?.let { Paragraph(R.string.training_program_rule_stall, it) }
            rules.minimal?.let { Paragraph(R.string.training_program_rule_minimal, it) }
        }
    }
}

@Composable
private fun Paragraph(titleRes: Int, text: String) {
    // Title and body use tight spacing, closer than the small spacing around them, which groups
    // each pair visually.
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(stringResource(titleRes), style = MaterialTheme.typography.titleSmall)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** "6 weeks · 2 sets" — whichever of the two the declared block carries. */
@Composable
private fun phaseLine(phase: TrainingInitialPhase): String? {
    val parts = buildList {
        phase.weeks?.let { add(pluralStringResource(R.plurals.training_program_phase_weeks, it, it)) }
        phase.sets?.let { add(pluralStringResource(R.plurals.training_program_phase_sets, it, it)) }
    }
    // Example: weeks 6 and sets null give just the weeks phrase with no separator. Both null give
    // null rather than an empty string, which the caller uses to skip the line.
    return parts.takeIf { it.isNotEmpty() }?.joinToString(FACT_SEPARATOR)
}

/**
 * One cell per weekday, filled on training days. Screen readers get a single summary of the whole
 * week instead of the individual cells.
 */
@Composable
private fun WeekStrip(plan: TrainingPlan) {
    // Resolved once here rather than once per day inside the map below.
    val restDay = stringResource(R.string.training_program_rest_day)
    // Builds the spoken summary. Each weekday in WEEKDAY_ORDER gets one phrase naming that day's
    // sessions joined by SESSION_JOIN, or the rest-day text when there are none. All phrases are
    // then joined by SPOKEN_SEPARATOR.
    val summary = WEEKDAY_ORDER.map { day ->
        stringResource(
            R.string.training_week_strip_day,
            stringResource(weekdayName(day)),
            plan.sessionNamesOn(day).joinToString(SESSION_JOIN).ifEmpty { restDay },
        )
    }.joinToString(SPOKEN_SEPARATOR)

    // clearAndSetSemantics drops the cells' own initials from accessibility and replaces them with
    // the summary, so the row is announced as one item.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clearAndSetSemantics { contentDescription = summary },
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalAlignment = Alignment.Top,
    ) {
        WEEKDAY_ORDER.forEach { day ->
            val trains = plan.entriesOn(day).isNotEmpty()
            // weight(1f) gives every day an equal share of the row width, while DayCellHeight
            // fixes the height.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(DayCellHeight)
                    .background(
                        color = if (trains) MaterialTheme.colorScheme.primaryContainer
                        else MaterialTheme.colorScheme.surfaceContainerHighest,
                        shape = RoundedCornerShape(8.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(weekdayInitial(day)),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (trains) MaterialTheme.colorScheme.onPrimaryContainer
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Lists each session of the plan with the initials of the weekdays it is done on, or a note when
 * every day is a rest day.
 */
@Composable
private fun WeekLegend(plan: TrainingPlan) {
    // Pairs each entry with its day in WEEKDAY_ORDER and groups the days by session label; an
    // entry without a name falls back to its id as text. groupBy keeps first-seen order, so
    // sessions appear in the order of their earliest weekday. Two sessions that share a name merge
    // into one row.
    val sessions = WEEKDAY_ORDER.flatMap { day ->
        plan.entriesOn(day).map { entry -> (entry.sessionName ?: entry.sessionId.toString()) to day }
    }.groupBy({ it.first }, { it.second })

    // No entry on any day means an all-rest week, which is shown as an explanation instead of an
    // empty list.
    if (sessions.isEmpty()) {
        Explanation(R.string.training_week_all_rest)
        return
    }

    // Initials are resolved once up front for all the rows below.
    val dayInitials = WEEKDAY_ORDER.map { stringResource(weekdayInitial(it)) }
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        sessions.forEach { (name, days) ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the name take the leftover width and truncate to one line,
                // keeping room for the day initials on the right.
                Text(
                    text = name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = days.joinToString(" ") { dayInitials[it] },
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Fixed height of each weekday cell in WeekStrip.
 */
private val DayCellHeight = 36.dp

/**
 * Joins facts within one line; used by both PlanFacts and phaseLine.
 */
private const val FACT_SEPARATOR = " · "
private const val LIST_SEPARATOR = ", "
private const val SESSION_JOIN = " + "
/**
 * Separates day phrases in the spoken strip summary. It is kept apart from LIST_SEPARATOR even
 * though the values match.
 */
private const val SPOKEN_SEPARATOR = ", "

/**
 * Four seconds before TrainingNoticeBar reports a notice as shown.
 */
private const val NoticeMillis = 4_000L
