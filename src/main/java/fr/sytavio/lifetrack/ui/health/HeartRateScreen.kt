/*
 * Renders the heart-rate screen: a loading or error placeholder, or else a scrolling column with
 * the period selector, four KPI tiles, a chart of resting values with their 7-day moving average,
 * and footnotes. HeartRateScreen chooses the branch from the UI state. HeartRateTiles formats the
 * KPIs from stats.kpis and stats.changeBpm. HeartRateChart turns the resting and restingMa7 series
 * into plot points for state.range and puts both on one value scale. signedBpm builds the signed,
 * rounded text that the change tile and its delta share.
 */
package fr.sytavio.lifetrack.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.stats.HeartRateStats
import fr.sytavio.lifetrack.ui.components.DeltaTone
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.StatCard
import fr.sytavio.lifetrack.ui.components.StatDelta
import fr.sytavio.lifetrack.ui.components.TrendDirection
import fr.sytavio.lifetrack.ui.stats.ChartDataRow
import fr.sytavio.lifetrack.ui.stats.LegendEntry
import fr.sytavio.lifetrack.ui.stats.ValueRange
import fr.sytavio.lifetrack.ui.stats.ChartCard
import fr.sytavio.lifetrack.ui.stats.ChartLegend
import fr.sytavio.lifetrack.ui.stats.dayCount
import fr.sytavio.lifetrack.ui.stats.plotPoints
import fr.sytavio.lifetrack.ui.stats.rememberChartProgress
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Caps the data table at the last 14 non-null resting readings taken from the series.
 */
private const val DataRows = 14

/** Écran Fréquence cardiaque : KPIs, courbe brute + moyenne mobile 7 jours. */
@Composable
fun HeartRateScreen(
    state: HealthPeriodUiState,
    modifier: Modifier = Modifier,
    onPeriodSelected: (HealthPeriod) -> Unit = {},
    onToggleData: () -> Unit = {},
    onRetry: () -> Unit = {},
    animate: Boolean = true,
) {
    // Loading is checked before error, so if both flags are set the loading placeholder wins. A
    // null error message is shown as an empty string through orEmpty.
    when {
        state.showsLoading -> LoadingState(modifier.fillMaxSize())
        state.showsError -> ErrorState(
            message = state.error.orEmpty(),
            modifier = modifier.fillMaxSize(),
            onRetry = onRetry,
        )
        else -> {
            val hr = state.heartRate
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = LifeTrackSpacing.gutter)
                    .padding(bottom = LifeTrackSpacing.extraLarge),
                verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
            ) {
                HealthPeriodSelector(
                    period = state.period,
                    showData = state.showData,
                    onSelect = onPeriodSelected,
                    onToggleData = onToggleData,
                )
                // Tiles and chart appear only when heart-rate stats exist and the resting series
                // is not empty. A null hr and an empty series both fall through to the empty text
                // below.
                if (hr != null && !hr.resting.isEmpty) {
                    HeartRateTiles(hr)
                    HeartRateChart(state = state, stats = hr, animate = animate)
                    Text(
                        text = stringResource(R.string.heart_rate_axis_note),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The stale footnote is drawn only when staleLabel is non-null; otherwise
                    // nothing follows the axis note.
                    state.staleLabel?.let { stale ->
                        Text(
                            text = stale,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                } else {
                    Text(
                        text = stringResource(R.string.heart_rate_empty),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@Composable
private fun HeartRateTiles(stats: HeartRateStats) {
    val kpis = stats.kpis
    val bpm = stringResource(R.string.heart_rate_unit)
    val unknown = stringResource(R.string.stats_kpi_unknown)
    val dateFormat = rememberFrenchDate()
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            // The value and the unit both depend on latestBpm, so a missing reading shows the
            // unknown text with no unit. The date line under it appears only when latestDate is
            // non-null.
            StatCard(
                label = stringResource(R.string.heart_rate_latest),
                value = kpis.latestBpm?.let { LifeTrackFormat.integer(it) } ?: unknown,
                unit = bpm.takeIf { kpis.latestBpm != null },
                modifier = Modifier.weight(1f),
            ) {
                kpis.latestDate?.let { date ->
                    Text(
                        text = stringResource(R.string.heart_rate_latest_on, dateFormat.format(date)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            StatCard(
                label = stringResource(R.string.heart_rate_average),
                value = kpis.avgBpm?.let { LifeTrackFormat.integer(it) } ?: unknown,
                unit = bpm.takeIf { kpis.avgBpm != null },
                modifier = Modifier.weight(1f),
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            StatCard(
                label = stringResource(R.string.heart_rate_span),
                value = if (kpis.minBpm != null && kpis.maxBpm != null) {
                    stringResource(
                        R.string.heart_rate_span_value,
                        LifeTrackFormat.integer(kpis.minBpm),
                        LifeTrackFormat.integer(kpis.maxBpm),
                    )
                } else {
                    unknown
                },
                modifier = Modifier.weight(1f),
            )
            // Example: change −3.4 gives "−3" with a DOWN arrow and POSITIVE tone. Change +2.6
            // gives "+3", UP, NEGATIVE. Exactly 0.0 gives "+0" with direction UP but NEUTRAL tone,
            // because direction tests only change < 0.
            StatCard(
                label = stringResource(R.string.heart_rate_change),
                value = stats.changeBpm?.let { signedBpm(it) } ?: unknown,
                unit = bpm.takeIf { stats.changeBpm != null },
                modifier = Modifier.weight(1f),
                delta = stats.changeBpm?.let { change ->
                    StatDelta(
                        text = "${signedBpm(change)} $bpm",
                        direction = if (change < 0) TrendDirection.DOWN else TrendDirection.UP,
                        tone = when {
                            // Une FC qui baisse sur la période est plutôt bon signe.
                            change < 0 -> DeltaTone.POSITIVE
                            change > 0 -> DeltaTone.NEGATIVE
                            else -> DeltaTone.NEUTRAL
                        },
                    )
                },
            )
        }
    }
}

@Composable
private fun HeartRateChart(
    state: HealthPeriodUiState,
    stats: HeartRateStats,
    animate: Boolean,
) {
    val range = state.range
    // Both series are recomputed only when stats or range change, not on every recomposition.
    val raw = remember(stats, range) { plotPoints(stats.resting, range) }
    val movingAverage = remember(stats, range) { plotPoints(stats.restingMa7, range) }
    // The extent is taken over the raw and averaged values combined, so both lines share one
    // vertical scale. A null extent keeps the chart from being drawn.
    val extent = remember(raw, movingAverage) {
        ValueRange.around(raw.map { it.value } + movingAverage.map { it.value })
    }
    // Keying on the stats/period pair ties the chart's progress to the current dataset and
    // selected period.
    val progress = rememberChartProgress(key = stats to state.period, animate = animate)
    val dateFormat = rememberFrenchDate()
    val bpm = stringResource(R.string.heart_rate_unit)
    // Raw points use primary at 45% alpha and the moving average uses full primary, so the average
    // stands out. The legend reuses the same two colours so its swatches match the chart.
    val raiseTone = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f)
    val baseTone = MaterialTheme.colorScheme.primary

    ChartCard(
        title = stringResource(R.string.heart_rate_chart_title),
        subtitle = stringResource(R.string.heart_rate_chart_subtitle),
        legend = {
            ChartLegend(
                listOf(
                    LegendEntry(stringResource(R.string.heart_rate_legend_raw), raiseTone),
                    LegendEntry(stringResource(R.string.heart_rate_legend_ma7), baseTone),
                ),
            )
        },
        showData = state.showData,
        rows = remember(stats, range) {
            // Null values are dropped before takeLast, so all 14 rows are real readings. The ?:
            // 0.0 fallback exists only because filter does not narrow the type; filtered points
            // never reach it.
            stats.resting.points
                .filter { it.value != null }
                .takeLast(DataRows)
                .map { point ->
                    ChartDataRow(
                        label = dateFormat.format(point.date),
                        value = "${LifeTrackFormat.integer(point.value ?: 0.0)} $bpm",
                    )
                }
        },
        emptyText = stringResource(R.string.heart_rate_empty),
        // Pas de graphique sans points ou sans échelle exploitable.
        chart = if (raw.isNotEmpty() && extent != null) {
            {
                // Arguments are passed positionally: raw points, moving average, the number of
                // days in range, the shared extent, then the two colours. Last comes a description
                // built from trackedDays and the min and max bpm, where a missing bound is
                // formatted as 0.
                ScatterAverageChart(
                    raw,
                    movingAverage,
                    dayCount(range),
                    extent,
                    raiseTone,
                    baseTone,
                    stringResource(
                        R.string.heart_rate_chart_description,
                        stats.kpis.trackedDays,
                        LifeTrackFormat.integer(stats.kpis.minBpm ?: 0.0),
                        LifeTrackFormat.integer(stats.kpis.maxBpm ?: 0.0),
                    ),
                    progress = progress,
                )
            }
        } else {
            // When raw is empty or extent is null, ChartCard receives a null chart together with
            // emptyText.
            null
        },
    )
}

// Le tiret est le vrai signe moins typographique (U+2212).
private fun signedBpm(value: Double): String {
    // The magnitude is rounded and the sign is chosen separately from the original value. Example:
    // −3.6 becomes 4, giving "−4"; 2.5 becomes 3 (roundToInt rounds halves up), giving "+3". A
    // value of −0.2 rounds to 0 but keeps the minus sign, giving "−0", while 0.0 gives "+0".
    val rounded = abs(value).roundToInt()
    val sign = if (value < 0) "\u2212" else "+"
    return "$sign$rounded"
}
