/*
 * A shared card frame for statistics charts, with a legend row and an entrance animation helper.
 * ChartCard lays out the title, subtitle and legend, then exactly one body: the data table, the
 * chart lambda, or the empty text, in that order of priority, with the footer last in the same
 * column. ChartLegend draws each series' swatch on a small canvas. rememberChartProgress yields a
 * 0-to-1 float that the chart drawers use to reveal themselves.
 */
package fr.sytavio.lifetrack.ui.stats

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** One line of a chart's data table: the day (or category) and its formatted value. */
data class ChartDataRow(
    val label: String,
    val value: String,
)

/**
 * A chart card: title, optional subtitle and legend, then the [chart] or, when [showData] is on,
 * its [rows] as a table. Without a chart (or rows) the card shows [emptyText]. [footer] closes it.
 */
@Composable
fun ChartCard(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    legend: (@Composable () -> Unit)? = null,
    showData: Boolean = false,
    rows: List<ChartDataRow> = emptyList(),
    emptyText: String? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    chart: (@Composable () -> Unit)? = null,
) {
    /**
     * The card is full width, using the large shape and the surfaceContainer color, with onSurface
     * as its content color.
     */
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            subtitle?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            legend?.invoke()
            // When showData is on but rows is empty, the chart still shows. When no branch
            // matches, the card has no body between the legend and the footer.
            when {
                // The table replaces the chart, so the figures stay readable without the drawing.
                showData && rows.isNotEmpty() -> DataTable(rows)
                chart != null -> chart()
                emptyText != null -> Text(
                    emptyText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The footer runs as an extension on this Column's scope, so it can use column
            // modifiers such as alignment.
            footer?.invoke(this)
        }
    }
}

/**
 * Plain table: one row per entry, with the label at the start and the value at the end.
 */
@Composable
private fun DataTable(rows: List<ChartDataRow>) {
    Column(modifier = Modifier.fillMaxWidth()) {
        rows.forEachIndexed { index, row ->
            if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = LifeTrackSpacing.tight),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(row.label, style = MaterialTheme.typography.bodySmall)
                Text(row.value, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Legend swatches: a short line (dashed when the series is) and its label. */
@Composable
fun ChartLegend(
    legend: List<LegendEntry>,
    modifier: Modifier = Modifier,
) {
    // FlowRow wraps entries onto new lines when they do not fit the width.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        for (entry in legend) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
            ) {
                // A 16 by 10 dp swatch with a 3 dp line across its vertical middle.
                Canvas(Modifier.size(width = 16.dp, height = 10.dp)) {
                    drawLine(
                        color = entry.color,
                        start = Offset(0f, size.height / 2f),
                        end = Offset(size.width, size.height / 2f),
                        strokeWidth = 3.dp.toPx(),
                        pathEffect = if (entry.dashed) {
                            // A dash of 3 dp and a gap of 2 dp, the same pattern KcalBarChart uses
                            // for its budget ticks.
                            PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 2.dp.toPx()))
                        } else {
                            null
                        },
                    )
                }
                Text(
                    entry.label,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Entrance progress of a chart, 0 to 1, restarted whenever [key] changes; always 1 without [animate]. */
@Composable
fun rememberChartProgress(key: Any?, animate: Boolean): Float {
    // The Animatable is kept per key, so a new key starts a fresh one at 0 when animating. For the
    // same key, switching animate on later finds it already at 1, and nothing plays.
    val progress = remember(key) { Animatable(if (animate) 0f else 1f) }
    // The effect restarts whenever key or animate changes; turning animate off jumps straight to
    // 1.
    LaunchedEffect(key, animate) {
        if (animate) progress.animateTo(1f, tween(durationMillis = ChartAnimationMillis)) else progress.snapTo(1f)
    }
    // Reading value here makes the caller recompose on each animation frame.
    return progress.value
}

/**
 * Length in milliseconds of the entrance animation.
 */
private const val ChartAnimationMillis = 600
