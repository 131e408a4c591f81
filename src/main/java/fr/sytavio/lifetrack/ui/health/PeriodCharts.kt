package fr.sytavio.lifetrack.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.ui.stats.PlotPoint
import fr.sytavio.lifetrack.ui.stats.ValueRange
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** Horizontal guide lines in the scatter plot, evenly spread over the plot. */
private const val GridLines = 3

/** Height of the slim split bar. */
private val SplitBarHeight = 14.dp

/** Swatch size in the split legend. */
private val SwatchSize = 10.dp

/**
 * A stacked-bar plot.
 *
 * One bar per day, each centred in an equal-width slot from the left edge. Each bar's segments
 * share [colors] by index, drawn bottom-up, so the colour→segment-role association is positional;
 * the topmost drawn segment carries the rounded top.
 *
 * @param dayCount the number of days the axis spans — the denominator behind each bar's slot
 * @param valueRange the value range mapped onto the plot's height
 * @param progress 0→1 build-up from the baseline for the entrance motion
 */
@Composable
fun StackedBarChart(
    bars: List<StackedBar>,
    colors: List<Color>,
    dayCount: Int,
    valueRange: ValueRange,
    contentDescription: String,
    modifier: Modifier = Modifier,
    height: Dp = 168.dp,
    progress: Float = 1f,
) {
    val axis = MaterialTheme.colorScheme.outlineVariant
    Canvas(
        modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .clearAndSetSemantics { this.contentDescription = contentDescription },
    ) {
        val padding = 4.dp.toPx()
        val plot = size.height - 2 * padding
        // Dividing by at least one keeps a zero dayCount from producing an infinite band. For
        // example, 340px over 30 days gives a band of about 11.3px.
        val band = size.width / dayCount.coerceAtLeast(1)
        // The bar fills 68% of its band and is at least 1.5dp wide. The final cap at the band
        // width wins over that minimum, so bars on very narrow bands never overlap their
        // neighbours.
        val drawnWidth = (band * 0.68f).coerceAtLeast(1.5.dp.toPx()).coerceAtMost(band)
        // The corner radius is kept to half the bar width, so the rounding never exceeds the bar.
        val radius = (drawnWidth / 2f).coerceAtMost(3.dp.toPx())
        val baseline = padding + plot
        drawLine(axis, Offset(0f, baseline), Offset(size.width, baseline), 1f)
        val built = progress.coerceIn(0f, 1f)
        for (bar in bars) {
            // Bars are placed by bar.index, not by list position, so missing days leave empty
            // slots.
            val left = bar.index * band + (band - drawnWidth) / 2f
            var travelled = 0f
            val topRole = bar.segments.indexOfLast { value ->
                value > 0.0 &&
                    (value / valueRange.span).toFloat().coerceIn(0f, 1f) * built * plot > 0f
            }
            bar.segments.forEachIndexed { role, value ->
                if (value <= 0.0) return@forEachIndexed
                val drawn =
                    (value / valueRange.span).toFloat().coerceIn(0f, 1f) * built * plot
                if (drawn <= 0f) return@forEachIndexed
                // A role beyond the colour list reuses the last colour, and an empty list falls
                // back to gray.
                val color = colors.getOrNull(role) ?: colors.lastOrNull() ?: Color.Gray
                drawRoundRect(
                    color = color,
                    topLeft = Offset(left, baseline - travelled - drawn),
                    size = Size(drawnWidth, drawn),
                    // The topmost piece of the bar is rounded; inner joins stay square.
                    cornerRadius = if (role == topRole) {
                        CornerRadius(radius)
                    } else {
                        CornerRadius.Zero
                    },
                )
                // Each segment starts where the one below it ended.
                travelled += drawn
            }
        }
    }
}

/**
 * A per-day value on an arbitrary numeric axis, drawn as a scatter plot with an average line,
 * on a left-aligned, equal-width axis.
 *
 * The average line needs two or more points.
 *
 * @param dayCount the number of days the axis spans — the denominator behind each point's x
 * @param valueRange the value range mapped onto the plot's height
 * @param progress 0→1 build-up for the entrance motion
 */
@Composable
fun ScatterAverageChart(
    points: List<PlotPoint>,
    average: List<PlotPoint>,
    dayCount: Int,
    valueRange: ValueRange,
    pointColor: Color,
    lineColor: Color,
    contentDescription: String,
    modifier: Modifier = Modifier,
    height: Dp = 168.dp,
    progress: Float = 1f,
) {
    val axis = MaterialTheme.colorScheme.outlineVariant
    Canvas(
        modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .clearAndSetSemantics { this.contentDescription = contentDescription },
    ) {
        val radius = 2.5.dp.toPx()
        // Padding of two radii keeps dots at the edges from being clipped.
        val padding = radius * 2f
        val plotHeight = size.height - 2 * padding
        val columns = dayCount.coerceAtLeast(1)
        // First day at the left edge, last day at the right edge, on a single-day period centred.
        fun xAt(index: Int): Float =
            if (columns <= 1) size.width / 2f
            else padding + (size.width - 2 * padding) * (index.toFloat() / (columns - 1))
        // A fraction of 1 maps to the top of the plot and 0 to its bottom.
        fun yAt(value: Double): Float = padding + plotHeight * (1f - valueRange.fraction(value))
        // Faint horizontal guide lines.
        repeat(GridLines + 1) { line ->
            val y = padding + plotHeight * (line / GridLines.toFloat())
            drawLine(axis.copy(alpha = 0.5f), Offset(0f, y), Offset(size.width, y), 1f)
        }
        // Progress reveals the points and the line from left to right.
        clipRect(right = size.width * progress.coerceIn(0f, 1f)) {
            for (point in points) {
                drawCircle(pointColor, radius * 0.85f, Offset(xAt(point.index), yAt(point.value)))
            }
            if (average.size >= 2) {
                val line = Path()
                // Points are joined in list order, so average must already be ordered by day.
                average.forEachIndexed { i, point ->
                    if (i == 0) line.moveTo(xAt(point.index), yAt(point.value))
                    else line.lineTo(xAt(point.index), yAt(point.value))
                }
                drawPath(
                    line,
                    lineColor,
                    style = Stroke(
                        width = radius,
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round,
                    ),
                )
            }
        }
    }
}

/**
 * A slim full-width split bar whose slices are proportioned by each share's fraction; below it a
 * legend where swatch ↔ label is positional and each line carries the share's detail.
 *
 * Renders nothing when no share has a positive fraction — the caller decides the empty state.
 */
@Composable
fun SplitBar(
    shares: List<SplitShare>,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    // Non-positive shares are dropped from both the bar and the legend, so they stay aligned. This
    // also keeps every weight positive, which Compose's weight requires.
    val positive = shares.filter { it.fraction > 0.0 }
    if (positive.isEmpty()) return
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(SplitBarHeight)
                .clip(RoundedCornerShape(6.dp))
                .clearAndSetSemantics { this.contentDescription = contentDescription },
        ) {
            for (share in positive) {
                // Each slice takes its share of the bar's width.
                Box(
                    Modifier
                        .weight(share.fraction.toFloat())
                        .fillMaxHeight()
                        .background(share.color),
                )
            }
        }
        for (share in positive) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            ) {
                Box(
                    Modifier
                        .size(SwatchSize)
                        .clip(RoundedCornerShape(2.dp))
                        .background(share.color),
                )
                Text(
                    share.label,
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    softWrap = false,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    share.detail,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
