/*
 * Renders the sleep section of the Health hub from a HealthPeriodUiState, choosing between a
 * loading view, an error view or scrolling content. The content puts the period selector first
 * and, when sleep stats exist, KPI tiles, a per-night chart, a stage split card and an optional
 * stale-data note. The chart turns each stage's TimeSeries into bars placed by day index from the
 * range start. When no stage has data, it falls back to one total bar per night. The bar helpers
 * are pure functions, and the chart composable caches their output with remember, keyed on the
 * stats and range.
 */
package fr.sytavio.lifetrack.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.roundToInt
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.stats.SleepStats
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.StatCard
import fr.sytavio.lifetrack.ui.stats.ChartCard
import fr.sytavio.lifetrack.ui.stats.ChartDataRow
import fr.sytavio.lifetrack.ui.stats.ChartLegend
import fr.sytavio.lifetrack.ui.stats.LegendEntry
import fr.sytavio.lifetrack.ui.stats.ValueRange
import fr.sytavio.lifetrack.ui.stats.dayCount
import fr.sytavio.lifetrack.ui.stats.rememberChartProgress
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.SleepStage
import fr.sytavio.lifetrack.ui.theme.sleepColors

/** Nights surfaced in the on-screen accessible table (most recent). */
private const val DataRows = 14

/**
 * The sleep section of the Health hub:
 * 1. Period selector.
 * 2. KPI tiles.
 * 3. Stacked Deep / Light / REM / Awake bars per night, with legend + data-view toggle.
 * 4. Sleep split by stage.
 *
 * The content lives in a vertically scrolling `Column`.
 */
@Composable
fun SleepScreen(
    state: HealthPeriodUiState,
    modifier: Modifier = Modifier,
    onPeriodSelected: (HealthPeriod) -> Unit = {},
    onToggleData: () -> Unit = {},
    onRetry: () -> Unit = {},
    animate: Boolean = true,
) {
    // Copied to a local so that the null check in the content branch smart-casts it to SleepStats
    // for the calls that follow.
    val sleep = state.sleep
    // Branch order matters: when showsLoading and showsError are both true, the loading view wins.
    when {
        state.showsLoading -> LoadingState(modifier.fillMaxSize())
        // A null error message becomes an empty string rather than skipping the error view.
        state.showsError -> ErrorState(state.error.orEmpty(), modifier.fillMaxSize(), onRetry = onRetry)
        else -> Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = LifeTrackSpacing.gutter)
                .padding(bottom = LifeTrackSpacing.extraLarge),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
        ) {
            // The selector is drawn even when there is no sleep data, so the user can still switch
            // away from an empty period.
            HealthPeriodSelector(
                period = state.period,
                showData = state.showData,
                onSelect = onPeriodSelected,
                onToggleData = onToggleData,
            )

            // Without stats only the empty text is shown, and the stale label is skipped too.
            if (sleep == null) {
                Text(
                    text = stringResource(R.string.sleep_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                SleepTiles(stats = sleep)
                SleepNightsChart(state = state, stats = sleep, animate = animate)
                SleepSplitCard(stats = sleep)
                state.staleLabel?.let { stale ->
                    Text(
                        text = stale,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/** The sleep KPI tiles, two per row. */
@Composable
private fun SleepTiles(stats: SleepStats) {
    // deepShare stays null when either average is missing, or when the asleep average is zero or
    // negative, which keeps the division from running on zero. For example, 90 deep minutes over
    // 420 asleep minutes gives 21.43, shown with no decimals as 21.
    val kpis = stats.kpis
    // Mean Deep-sleep share of the mean asleep duration, in percent.
    val deepShare = kpis.avgDeepMin?.let { deep ->
        kpis.avgAsleepMin?.takeIf { it > 0.0 }?.let { asleep -> deep / asleep * 100.0 }
    }
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        // Both cards in each row take weight 1f, so they split the row width evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small), verticalAlignment = Alignment.Top) {
            StatCard(
                label = stringResource(R.string.sleep_avg_asleep),
                value = frenchDuration(kpis.avgAsleepMin?.roundToInt()),
                modifier = Modifier.weight(1f),
                content = {
                    Text(
                        text = stringResource(R.string.sleep_avg_in_bed, frenchDuration(kpis.avgInBedMin?.roundToInt())),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
            StatCard(
                label = stringResource(R.string.sleep_tracked_nights),
                value = LifeTrackFormat.integer(kpis.trackedNights),
                modifier = Modifier.weight(1f),
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small), verticalAlignment = Alignment.Top) {
            // The percent unit is attached only when a share was computed, so the unknown
            // placeholder appears without a stray percent sign.
            StatCard(
                label = stringResource(R.string.sleep_deep_share),
                value = deepShare?.let { LifeTrackFormat.decimal(it, 0) } ?: stringResource(R.string.stats_kpi_unknown),
                modifier = Modifier.weight(1f),
                unit = if (deepShare != null) "%" else null,
                content = {
                    Text(
                        text = stringResource(R.string.sleep_deep_avg, frenchDuration(kpis.avgDeepMin?.roundToInt())),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
            // Efficiency follows the same rule: a formatted value with a percent unit, or the
            // unknown text with no unit.
            StatCard(
                label = stringResource(R.string.sleep_efficiency),
                value = kpis.avgEfficiencyPct?.let { LifeTrackFormat.decimal(it, 0) }
                    ?: stringResource(R.string.stats_kpi_unknown),
                modifier = Modifier.weight(1f),
                unit = if (kpis.avgEfficiencyPct != null) "%" else null,
            )
        }
    }
}

/** The stacked Deep / Light / REM / Awake bars per night in a [ChartCard] with a legend. */
@Composable
private fun SleepNightsChart(state: HealthPeriodUiState, stats: SleepStats, animate: Boolean) {
    val range = state.range
    val colors = MaterialTheme.sleepColors
    // Stages keep the SleepStage declaration order, minus any stage whose series is empty. This
    // list fixes both the segment order in each bar and the colour order passed to the chart, so
    // the two must be built from it together.
    val stages = remember(stats) { SleepStage.entries.filter { !seriesOf(stats, it).isEmpty } }
    val bars = remember(stats, range, stages) { stackedBars(stats, stages, range) }
    // No stages to stack: fall back to one total value per night.
    val fallbackTotalBars = remember(stats, range) {
        // This is computed only when no stage has data. Because stages is derived from stats,
        // keying on stats alone keeps the cached value consistent.
        if (stages.isEmpty()) totalBars(stats, range) else emptyList()
    }
    // If stages exist but no night has positive stage time, both lists are empty, so shownBars is
    // empty and the chart is passed as null.
    val shownBars = bars.ifEmpty { fallbackTotalBars }
    // The axis scale comes from each bar's summed segments, starting at zero. A null result means
    // no chart is drawn.
    val yRange = remember(shownBars) { ValueRange.fromZero(shownBars.map { it.segments.sum() }) }
    // Progress is keyed on the stats and period pair, so a new pair gives it a new key.
    val progress = rememberChartProgress(key = stats to state.period, animate = animate)
    val dateFormatter = rememberFrenchDate()

    // The data-view rows list only asleep nights with a non-null value, keeping the last DataRows
    // (14) in series order. Each row is formatted as a French date and a rounded duration.
    ChartCard(
        title = stringResource(R.string.sleep_nights_title),
        subtitle = stringResource(R.string.sleep_nights_subtitle),
        legend = {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
                // Legend entries use the same stages list and colour lookup as the bars, so labels
                // line up with segment colours.
                if (stages.isNotEmpty()) {
                    // Colours sourced exclusively from the semantic SleepColors tokens.
                    ChartLegend(
                        legend = stages.map { stage ->
                            LegendEntry(
                                label = stringResource(stage.labelRes),
                                color = colors.of(stage),
                            )
                        },
                    )
                } else {
                    Text(
                        text = stringResource(R.string.sleep_no_stages),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        showData = state.showData,
        rows = stats.asleep.points
            .filter { it.value != null }
            .takeLast(DataRows)
            .map { point ->
                ChartDataRow(
                    label = dateFormatter.format(point.date),
                    value = frenchDuration(point.value?.roundToInt()),
                )
            },
        emptyText = stringResource(R.string.sleep_empty),
        chart = if (shownBars.isEmpty() || yRange == null) {
            // A null chart lets ChartCard fall back to its emptyText.
            null
        } else {
            {
                // The night count and formatted average feed the chart's accessibility
                // description.
                val nights = stats.kpis.trackedNights
                val avgSleep = frenchDuration(stats.kpis.avgAsleepMin?.roundToInt())
                // A fallback bar has one segment, so a single colour (the light stage colour) is
                // enough. Stacked bars get one colour per stage, in the same order as the
                // segments.
                StackedBarChart(
                    bars = shownBars,
                    colors = if (stages.isEmpty()) listOf(colors.light) else stages.map { colors.of(it) },
                    dayCount = dayCount(range),
                    valueRange = yRange,
                    contentDescription = stringResource(R.string.sleep_chart_description, nights, avgSleep),
                    progress = progress,
                )
            }
        },
    )
}

/** Average minutes per night in each stage as a split bar; nothing is shown without stage time. */
@Composable
private fun SleepSplitCard(stats: SleepStats) {
    val colors = MaterialTheme.sleepColors
    // Clamped to at least 1 so the per-night average below never divides by zero when
    // trackedNights is 0.
    val nights = stats.kpis.trackedNights.coerceAtLeast(1)
    // Sums every value of each stage's series over the period. The map holds an entry for all four
    // stages, so getValue below cannot fail.
    val totals = SleepStage.entries.associateWith { seriesOf(stats, it).values.sum() }
    val grand = totals.values.sum()
    // The card is omitted entirely when no stage has any time.
    if (grand <= 0.0) return
    // Stages with no minutes are dropped. For example, deep 630, light 1890, REM 840 and awake 0
    // over 7 nights give grand 3360. Deep then shows 90 min per night with fraction 0.1875, and
    // awake gets no share.
    val shares = SleepStage.entries.mapNotNull { stage ->
        val minutes = totals.getValue(stage)
        if (minutes <= 0.0) {
            null
        } else {
            SplitShare(
                label = stringResource(stage.labelRes),
                detail = frenchDuration((minutes / nights).roundToInt()),
                fraction = minutes / grand,
                color = colors.of(stage),
            )
        }
    }
    if (shares.isEmpty()) return
    ChartCard(
        title = stringResource(R.string.sleep_split_title),
        subtitle = stringResource(R.string.sleep_split_subtitle),
    ) {
        SplitBar(shares = shares, contentDescription = stringResource(R.string.sleep_split_title))
    }
}

/** Period filter chips, optionally followed by a toggle for the chart data view. */
@Composable
fun HealthPeriodSelector(
    period: HealthPeriod,
    showData: Boolean,
    onSelect: (HealthPeriod) -> Unit,
    onToggleData: () -> Unit,
    showDataToggle: Boolean = true,
) {
    // FlowRow wraps the chips onto further lines when the width runs out.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = LifeTrackSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // There is one chip per HealthPeriod entry, in declaration order, and only the one equal
        // to period is marked selected.
        HealthPeriod.entries.forEach { option ->
            FilterChip(
                selected = option == period,
                onClick = { onSelect(option) },
                label = { Text(stringResource(option.labelRes)) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onSecondaryContainer,
                ),
            )
        }
        if (showDataToggle) {
            // The label flips with showData, so the same button both shows and hides the data
            // view.
            TextButton(onClick = onToggleData) {
                Text(stringResource(if (showData) R.string.stats_hide_data else R.string.stats_show_data))
            }
        }
    }
}

/** The series of a given [stage]. */
private fun seriesOf(stats: SleepStats, stage: SleepStage): TimeSeries = when (stage) {
    // The when is exhaustive over the enum with no else branch, so adding a stage fails to compile
    // until it is mapped here.
    SleepStage.DEEP -> stats.deep
    SleepStage.LIGHT -> stats.light
    SleepStage.REM -> stats.rem
    SleepStage.AWAKE -> stats.awake
}

/**
 * Stacked bars for every asleep night with stage time, each segment one stage's minutes.
 * Bars sit at their day index from the range start, so nights without data leave gaps.
 */
private fun stackedBars(stats: SleepStats, stages: List<SleepStage>, range: StatsRange): List<StackedBar> {
    // With no stages there is nothing to stack, and the caller switches to totalBars.
    if (stages.isEmpty()) return emptyList()
    // Builds a date-to-minutes lookup per stage, with null values counted as 0. If a date appears
    // twice, the later point replaces the earlier.
    val byStage = stages.associateWith { stage ->
        seriesOf(stats, stage).points.associate { it.date to (it.value ?: 0.0) }
    }
    // Nights are driven by the asleep series, so a date with stage data but no asleep point
    // produces no bar.
    return stats.asleep.points.mapNotNull { point ->
        val index = ChronoUnit.DAYS.between(range.from, point.date).toInt()
        // The index counts whole days from range.from, so a night three days after the start sits
        // at index 3. Earlier dates are dropped, while later dates are not bounded here.
        if (index < 0) return@mapNotNull null
        val segments = stages.map { stage -> byStage.getValue(stage)[point.date] ?: 0.0 }
        // A night whose stages sum to zero or less yields no bar, leaving a gap at its index.
        if (segments.sum() <= 0.0) null else StackedBar(index, segments)
    }
}

/**
 * One single-segment bar per night from asleep minutes, or from in-bed minutes when
 * there is no asleep series.
 */
private fun totalBars(stats: SleepStats, range: StatsRange): List<StackedBar> {
    // Asleep minutes are preferred, and in-bed minutes are used only when the asleep series is
    // empty.
    val source = if (stats.asleep.isEmpty) stats.inBed else stats.asleep
    return source.points.mapNotNull { point ->
        val minutes = point.value ?: return@mapNotNull null
        val index = ChronoUnit.DAYS.between(range.from, point.date).toInt()
        // As with the stacked bars, dates before the range start and non-positive totals are
        // dropped.
        if (index < 0 || minutes <= 0.0) null else StackedBar(index, listOf(minutes))
    }
}

/** A date formatter for the localized date pattern, using the French locale. */
@Composable
fun rememberFrenchDate(): DateTimeFormatter {
    // The pattern comes from resources while the locale is fixed to France, so month and day names
    // stay French whatever the device locale. The formatter is rebuilt only when the pattern
    // string changes.
    val pattern = stringResource(R.string.stats_date_pattern)
    return remember(pattern) { DateTimeFormatter.ofPattern(pattern, Locale.FRANCE) }
}
