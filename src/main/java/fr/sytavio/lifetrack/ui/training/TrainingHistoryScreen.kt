/*
 * Renders the training history screen from one TrainingHistoryUiState, choosing between a loading
 * view, an error view and the content. The content shows period chips first, then either an
 * explanation or a column of activity figures, a calendar, weekly bars and an exercise progression
 * section. Data only flows down from the state. User actions leave through three callbacks (period
 * choice, exercise toggle, retry), so the caller must rebuild and pass a new state. statusColor is
 * shared by calendar cells and legend swatches so both show the same color per status. Both bar
 * charts scale heights against a largest value floored at one.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.ActivityDay
import fr.sytavio.lifetrack.data.training.ActivityStatus
import fr.sytavio.lifetrack.data.training.ExerciseProgress
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.StatCard
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors

/**
 * Training history screen: period chips, activity figures, a calendar of
 * done and planned days, weekly done bars and per-exercise progression.
 * Day cells carry an explicit contentDescription.
 */
@Composable
fun TrainingHistoryScreen(
    state: TrainingHistoryUiState,
    modifier: Modifier = Modifier,
    onPeriodSelected: (TrainingPeriod) -> Unit = {},
    onExerciseSelected: (Long?) -> Unit = {},
    onRetry: () -> Unit = {},
) {
    // Branch order matters: when showsLoading and showsError are both true, only the loading state
    // is drawn.
    when {
        state.showsLoading -> LoadingState(modifier.fillMaxSize())
        // A null error becomes an empty message, so the error view still renders with its retry
        // action.
        state.showsError -> ErrorState(
            message = state.error.orEmpty(),
            modifier = modifier.fillMaxSize(),
            onRetry = onRetry,
        )
        else -> Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        ) {
            // The chips are drawn before the unavailable check, so the user can still switch
            // period while data is unavailable.
            PeriodChips(state.period, onPeriodSelected)
            // Being unavailable takes precedence over any activity data, so no figures appear even
            // when activity is non-null.
            if (state.unavailable) {
                Explanation(R.string.training_unavailable_body)
            } else {
                val activity = state.activity
                // A null activity and an activity with no days both give the same empty
                // explanation. The calendar, bars and progress section are then never composed.
                if (activity == null || activity.days.isEmpty()) {
                    Explanation(R.string.training_history_empty)
                } else {
                    // An empty question from the data falls back to the default question string
                    // resource.
                    Explanation(activity.question.ifEmpty { stringResource(R.string.training_history_question) })
                    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                        // Each row holds two StatCards with weight(1f), so the four figures share
                        // each row's width equally.
                        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                            StatCard(
                                stringResource(R.string.training_history_done_days),
                                activity.doneDays.toString(),
                                Modifier.weight(1f),
                            )
                            StatCard(
                                stringResource(R.string.training_history_sessions_done),
                                activity.sessionsDone.toString(),
                                Modifier.weight(1f),
                            )
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                            StatCard(
                                stringResource(R.string.training_history_done_items),
                                activity.doneItems.toString(),
                                Modifier.weight(1f),
                            )
                            StatCard(
                                stringResource(R.string.training_history_planned_days),
                                activity.plannedDays.toString(),
                                Modifier.weight(1f),
                            )
                        }
                        // The note appears only for a positive count. The count is passed both as
                        // the plural selector and as the format argument, so 3 picks the plural
                        // form and also prints 3.
                        if (activity.unplannedDays > 0) {
                            Explanation(
                                pluralStringResource(
                                    R.plurals.training_history_unplanned_days,
                                    activity.unplannedDays,
                                    activity.unplannedDays,
                                ),
                            )
                        }
                    }
                    SectionCard(R.string.training_history_calendar) {
                        ActivityCalendar(state)
                        CalendarLegend()
                        // ifEmpty { null } turns an empty source into null, so the source line is
                        // skipped unless the data names a source.
                        activity.source.ifEmpty { null }?.let { source ->
                            Explanation(stringResource(R.string.training_history_source, source))
                        }
                    }
                    SectionCard(R.string.training_history_weekly) {
                        WeeklyBars(state)
                    }
                    // The section returns early when there are no exercises, so it needs no guard
                    // here.
                    ExerciseProgressSection(state, onExerciseSelected)
                }
            }
        }
    }
}

/** Weekday headers + one row per week; blank cells pad the
 * first and last weeks so every day sits under its own weekday column. */
@Composable
private fun ActivityCalendar(state: TrainingHistoryUiState) {
    // One label per status in ActivityStatusOrder. A status missing from that list gets a null
    // label and an empty status in the cell description.
    val labels = ActivityStatusOrder.associateWith { stringResource(it.labelRes()) }
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // Headers follow WEEKDAY_ORDER. Cells below are placed by position only, so each week
            // list in state.weeks must use the same day order, with null entries as blanks.
            for (day in WEEKDAY_ORDER) {
                Text(
                    text = stringResource(weekdayInitial(day)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Each cell takes weight(1f), so a week only lines up with the header columns when it has
        // as many entries as WEEKDAY_ORDER.
        state.weeks.forEach { week ->
            Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
                // A blank (null) day yields a null label. A status missing from the labels map
                // also yields null.
                week.forEach { day ->
                    DayCell(day, day?.status?.let(labels::get), Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Draws one square calendar cell. A null day draws an empty square of the same aspect ratio, which
 * keeps the padding cells in the grid.
 */
@Composable
private fun DayCell(day: ActivityDay?, label: String?, modifier: Modifier) {
    if (day == null) {
        Box(modifier = modifier.aspectRatio(1f))
        return
    }
    // The spoken description joins the formatted date and the status label. orEmpty keeps a
    // missing label from breaking the format.
    val description = stringResource(
        R.string.training_week_strip_day,
        formatPlanDate(day.date),
        label.orEmpty(),
    )
    // clearAndSetSemantics drops the child Text's semantics, so accessibility services read only
    // the full description and not the bare day number.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .background(statusColor(day.status))
            .clearAndSetSemantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // Only the day of month is drawn, so the full date is available only through the
        // description.
        Text(
            text = day.date.dayOfMonth.toString(),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** Text legend of the four cell colors; FlowRow so it wraps on large fonts. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CalendarLegend() {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // The legend walks the same ActivityStatusOrder as the calendar's labels map, so legend
        // texts and cell descriptions use identical strings.
        for (status in ActivityStatusOrder) {
            // A minimum height of 48.dp is applied to each legend entry.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
                modifier = Modifier.sizeIn(minHeight = 48.dp),
            ) {
                // The swatch is removed from semantics because the following Text already names
                // the status.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(statusColor(status))
                        .clearAndSetSemantics {},
                )
                Text(
                    text = stringResource(status.labelRes()),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Public color mapping used by both the calendar cells and the legend. Because the when is an
 * exhaustive expression without else, adding an ActivityStatus value stops compilation until it
 * gets a color here.
 */
@Composable
fun statusColor(status: ActivityStatus): Color {
    val semantic = MaterialTheme.semanticColors
    return when (status) {
        // Done and done-unplanned days use the app's semantic positive and warning containers.
        // Planned and rest days use Material color scheme roles.
        ActivityStatus.DONE -> semantic.positiveContainer
        ActivityStatus.PLANNED -> MaterialTheme.colorScheme.secondaryContainer
        ActivityStatus.DONE_UNPLANNED -> semantic.warningContainer
        ActivityStatus.REST -> MaterialTheme.colorScheme.surfaceContainerHighest
    }
}

/** Weekly done bars; each bar carries its value as text. */
@Composable
private fun WeeklyBars(state: TrainingHistoryUiState) {
    // An empty weekly list shows the shared empty explanation instead of a chart with no bars.
    if (state.weeklyDone.isEmpty()) {
        Explanation(R.string.training_history_empty)
    } else {
        // The floor of 1 avoids dividing by zero when every week is 0, so all bars then get zero
        // height. For example, with a max of 4, a count of 2 gives 96.dp × 0.5 = 48.dp. Bars stay
        // within WeeklyBarMax only while maxWeeklyDone is at least every count.
        val max = state.maxWeeklyDone.coerceAtLeast(1)
        val primary = MaterialTheme.colorScheme.primary
        // The 120.dp row leaves 24.dp above a full 96.dp bar for the count label. Bottom alignment
        // puts all bars on one baseline.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(WeeklyChartHeight),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            verticalAlignment = Alignment.Bottom,
        ) {
            for (count in state.weeklyDone) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The count is printed above each bar, so the value is readable as text and
                    // not only as a height.
                    Text(
                        text = count.toString(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(WeeklyBarMax * (count.toFloat() / max))
                            .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                            .background(primary),
                    )
                }
            }
        }
    }
}

/**
 * Per-exercise progression: pick an exercise chip to show its progression
 * — sessions, best load, best estimated 1RM and a weight bar per measured point.
 * Hidden entirely when there is no exercise.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ExerciseProgressSection(
    state: TrainingHistoryUiState,
    onExerciseSelected: (Long?) -> Unit,
) {
    // With no exercises the whole section, card included, is left out.
    if (state.exercises.isEmpty()) return
    SectionCard(R.string.training_progress_title) {
        Text(
            text = stringResource(R.string.training_progress_pick),
            style = MaterialTheme.typography.titleSmall,
        )
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        ) {
            for (exercise in state.exercises) {
                // Tapping the already selected chip sends null to clear the selection, and tapping
                // another chip sends its id. With 5 selected, tapping 5 sends null and tapping 7
                // sends 7.
                FilterChip(
                    selected = state.selectedExerciseId == exercise.id,
                    onClick = {
                        onExerciseSelected(
                            if (exercise.id == state.selectedExerciseId) null else exercise.id,
                        )
                    },
                    label = { Text(exercise.name) },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(rememberPictoRes(exercise.effectivePicto)),
                            contentDescription = null,
                            modifier = Modifier.size(ChipPictoSize),
                        )
                    },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                        selectedLabelColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    ),
                )
            }
        }
        when {
            // Selection is checked before progressLoading, so no selection shows nothing under the
            // chips even while progress is loading.
            state.selectedExerciseId == null -> Unit
            state.progressLoading -> LoadingState(Modifier.fillMaxWidth())
            // A missing progress and a progress with no points share the same empty explanation.
            state.progress == null || state.progress.points.isEmpty() ->
                Explanation(R.string.training_progress_empty)
            else -> ProgressBody(state.progress)
        }
    }
}

/**
 * Shows the session count and the two record cards, then a bar chart of the measured weights. It
 * is only called with at least one point, but the chart can still be skipped.
 */
@Composable
private fun ProgressBody(progress: ExerciseProgress) {
    val records = progress.records
    // The unknown text replaces a null record, and the unit is then set to null so that the
    // unknown text gets no kilogram suffix.
    val unknown = stringResource(R.string.stats_kpi_unknown)
    Text(
        text = stringResource(R.string.training_progress_sessions, progress.sessionsCount),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        StatCard(
            stringResource(R.string.training_progress_best_weight),
            records.bestWeightKg?.let { LifeTrackFormat.decimal(it, 1) } ?: unknown,
            Modifier.weight(1f),
            unit = if (records.bestWeightKg != null) stringResource(R.string.unit_kg) else null,
        )
        StatCard(
            stringResource(R.string.training_progress_best_1rm),
            records.bestEstimated1rmKg?.let { LifeTrackFormat.decimal(it, 1) } ?: unknown,
            Modifier.weight(1f),
            unit = if (records.bestEstimated1rmKg != null) stringResource(R.string.unit_kg) else null,
        )
    }
    // Points without a weight are dropped. When none remain, the body stops after the records and
    // no chart title is drawn.
    val measured = progress.points.filter { it.weightKg != null }
    if (measured.isEmpty()) return
    // max() cannot fail here because measured is non-empty, and the 1.0 floor guards small
    // weights. With weights 40, 60 and 80 the max is 80, so 40 gives 48.dp and 80 gives the full
    // 96.dp.
    val max = measured.mapNotNull { it.weightKg }.max().coerceAtLeast(1.0)
    val primary = MaterialTheme.colorScheme.primary
    Text(
        text = stringResource(R.string.training_progress_chart_weight),
        style = MaterialTheme.typography.titleSmall,
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(WeeklyChartHeight),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Only the last 30 points in list order are drawn. max was taken over every measured
        // point, so when the heaviest point falls outside these 30, no drawn bar reaches full
        // height.
        for (point in measured.takeLast(MaxProgressBars)) {
            // The 0.0 fallback only satisfies the nullable type, since the filter above already
            // kept points with a weight.
            val weight = point.weightKg ?: 0.0
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Unlike the weekly bars, these bars carry no value text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(WeeklyBarMax * (weight / max).toFloat())
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(primary),
                )
            }
        }
    }
}

/**
 * Shows one chip per TrainingPeriod entry, in declaration order, with the current period selected.
 * A tap always sends its period, even when it is already selected, unlike the toggling exercise
 * chips.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PeriodChips(period: TrainingPeriod, onSelect: (TrainingPeriod) -> Unit) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        for (item in TrainingPeriod.entries) {
            FilterChip(
                selected = item == period,
                onClick = { onSelect(item) },
                label = { Text(stringResource(item.labelRes)) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onSecondaryContainer,
                ),
            )
        }
    }
}

/**
 * This caps the number of bars in the weight chart.
 */
private const val MaxProgressBars = 30
/**
 * Both charts use this row height, which also leaves room above the bars.
 */
private val WeeklyChartHeight = 120.dp

/**
 * This is the height of a bar whose value equals the chart maximum. It is 24.dp below
 * WeeklyChartHeight to leave room for labels.
 */
private val WeeklyBarMax = 96.dp

/**
 * This sizes the exercise picto shown as each chip's leading icon.
 */
private val ChipPictoSize = 18.dp
