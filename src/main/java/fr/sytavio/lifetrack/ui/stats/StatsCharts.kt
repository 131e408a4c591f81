/*
 * Formatting helpers and three Canvas charts for the statistics screen: a weight line chart, a
 * daily calorie bar chart and a macro ring. The charts receive points already placed by day index,
 * plus a ValueRange whose fraction gives a value's share of the plot height, so the drawers only
 * turn index and fraction into pixels. Each canvas replaces its semantics with the single
 * description string. A progress float, such as the one from rememberChartProgress, clips the
 * weight chart, grows the bars and sweeps the ring.
 */
package fr.sytavio.lifetrack.ui.stats

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat

/** Kilograms with one decimal, French style: 72.46 gives "72,5", 72.0 gives "72". */
fun formatKg(value: Double): String = LifeTrackFormat.decimal(value, 1)

/** Whole kilocalories, French grouping: 2134.6 gives "2 135". */
fun formatKcal(value: Double): String = LifeTrackFormat.integer(value)

/**
 * The weight chart: [rawPoints] as dots, [trendPoints] as a line and [goalPoints] as a dashed line
 * (drawn from two points), placed by day index over [dayCount] days and scaled by [valueRange].
 * [progress] reveals the drawing from left to right.
 */
@Composable
fun WeightChart(
    rawPoints: List<PlotPoint>,
    trendPoints: List<PlotPoint>,
    goalPoints: List<PlotPoint>,
    dayCount: Int,
    valueRange: ValueRange,
    description: String,
    modifier: Modifier = Modifier,
    height: Dp = 168.dp,
    progress: Float = 1f,
) {
    // Raw weigh-ins use the trend color at 45 percent opacity, so the trend line stands out over
    // them.
    val trendColor = MaterialTheme.colorScheme.primary
    val rawColor = trendColor.copy(alpha = 0.45f)
    val goalColor = MaterialTheme.colorScheme.tertiary
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    Canvas(
        modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .clearAndSetSemantics { this.contentDescription = description },
    ) {
        // The margin of two stroke widths keeps the largest mark, a lone trend dot with a radius
        // of one stroke, inside the canvas at the extreme values.
        val stroke = 2.5.dp.toPx()
        val padding = stroke * 2f
        val plotHeight = size.height - 2 * padding
        // dayCount is floored at 1. With one column every point sits at the horizontal center.
        // Otherwise indices spread evenly between the side margins: with 31 days, a 300 px width
        // and a 10 px margin, index 15 gives 10 + 280 × 15/30 = 150.
        val columns = dayCount.coerceAtLeast(1)
        fun xAt(index: Int): Float =
            if (columns <= 1) size.width / 2f
            else padding + (size.width - 2 * padding) * (index.toFloat() / (columns - 1))
        // Canvas y grows downward, so a fraction of 1 lands at the top margin and a fraction of 0
        // at the bottom of the plot.
        fun yAt(value: Double): Float = padding + plotHeight * (1f - valueRange.fraction(value))
        // The guides are drawn before the clip, so they show in full while the data is still being
        // revealed.
        drawGuides(gridColor, padding, plotHeight)
        // Only the left part of the width is drawn: a progress of 0.5 on a 300 px canvas reveals
        // the first 150 px.
        clipRect(right = size.width * progress.coerceIn(0f, 1f)) {
            // A dashed goal line needs at least two points; with fewer, no goal line is drawn.
            if (goalPoints.size >= 2) {
                drawPath(
                    linePath(goalPoints, ::xAt, ::yAt),
                    goalColor,
                    style = Stroke(
                        width = stroke * 0.8f,
                        cap = StrokeCap.Round,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
                    ),
                )
            }
            // Drawing order puts the goal line at the bottom, the raw dots over it and the trend
            // on top.
            for (point in rawPoints) {
                drawCircle(rawColor, stroke * 0.9f, Offset(xAt(point.index), yAt(point.value)))
            }
            // With one trend point, a slightly larger dot stands in for the line; an empty list
            // draws nothing.
            if (trendPoints.size >= 2) {
                drawPath(
                    linePath(trendPoints, ::xAt, ::yAt),
                    trendColor,
                    style = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
            } else {
                trendPoints.forEach { drawCircle(trendColor, stroke, Offset(xAt(it.index), yAt(it.value))) }
            }
        }
    }
}

/**
 * Daily intake bars in [barColor], each day's budget from [budgetPoints] as a dashed tick in
 * [budgetColor], the room left under a budget shaded in [budgetGapColor]. Bars grow with [progress].
 */
@Composable
fun KcalBarChart(
    points: List<PlotPoint>,
    budgetPoints: List<PlotPoint>,
    dayCount: Int,
    valueRange: ValueRange,
    barColor: Color,
    budgetColor: Color,
    budgetGapColor: Color,
    description: String,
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
            .clearAndSetSemantics { this.contentDescription = description },
    ) {
        // Bars rise from a baseline at the bottom margin; plot is the usable height above it.
        val padding = 4.dp.toPx()
        val plot = size.height - 2 * padding
        val baseline = padding + plot
        // Each day gets an equal band, and the bar fills the middle 68 percent of it. With 280 px
        // and 7 days, the band is 40 and the bar 27.2, so index 2 starts at 80 + 6.4 = 86.4.
        val band = size.width / dayCount.coerceAtLeast(1)
        // The bar is at least 1.5 dp wide but never wider than its band, and the corner radius is
        // half the width, capped at 3 dp.
        val barWidth = (band * 0.68f).coerceAtLeast(1.5.dp.toPx()).coerceAtMost(band)
        val radius = (barWidth / 2f).coerceAtMost(3.dp.toPx())
        val built = progress.coerceIn(0f, 1f)
        fun yAt(value: Double): Float = baseline - plot * valueRange.fraction(value)
        drawLine(axis, Offset(0f, baseline), Offset(size.width, baseline), 1f)
        // Budgets are looked up by day index; when several budget points share an index, the last
        // one wins.
        val budgets = budgetPoints.associateBy { it.index }
        for (point in points) {
            val left = point.index * band + (band - barWidth) / 2f
            // The bar top moves from the baseline to its full height as progress goes from 0 to 1.
            val top = baseline - (baseline - yAt(point.value)) * built
            val budget = budgets[point.index]
            // The shade runs from the budget level down to the bar's current top, so while a bar
            // grows the shade also covers the part not yet drawn. Its height is floored at 0.
            if (budget != null && budget.value > point.value) {
                // The room left under the budget, faint above the bar.
                drawRect(
                    budgetGapColor.copy(alpha = 0.18f),
                    topLeft = Offset(left, yAt(budget.value)),
                    size = Size(barWidth, (top - yAt(budget.value)).coerceAtLeast(0f)),
                )
            }
            // Bars with no height, at progress 0 or at the bottom of the range, are skipped.
            if (baseline - top > 0f) {
                drawRoundRect(
                    barColor,
                    topLeft = Offset(left, top),
                    size = Size(barWidth, baseline - top),
                    cornerRadius = CornerRadius(radius),
                )
            }
        }
        // Budget ticks span the whole band of their day, ignore progress, and are drawn after the
        // bars so they stay on top.
        val dash = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 2.dp.toPx()))
        for (budget in budgetPoints) {
            val y = yAt(budget.value)
            drawLine(
                budgetColor,
                Offset(budget.index * band, y),
                Offset((budget.index + 1) * band, y),
                strokeWidth = 1.5.dp.toPx(),
                pathEffect = dash,
            )
        }
    }
}

/**
 * The macro split as a ring: one arc per share, in [sliceColors] by index, swept with [progress];
 * [content] sits in the middle.
 */
@Composable
fun MacroDonut(
    shares: List<MacroShare>,
    sliceColors: List<Color>,
    description: String,
    modifier: Modifier = Modifier,
    diameter: Dp = 168.dp,
    progress: Float = 1f,
    content: @Composable () -> Unit = {},
) {
    val track = MaterialTheme.colorScheme.surfaceVariant
    Box(modifier.size(diameter), contentAlignment = Alignment.Center) {
        Canvas(
            Modifier
                .fillMaxSize()
                .clearAndSetSemantics { this.contentDescription = description },
        ) {
            // The 18 dp ring is drawn inset by half its stroke, so its outer edge touches the box
            // without being cut.
            val stroke = 18.dp.toPx()
            val arcSize = Size(size.width - stroke, size.height - stroke)
            val topLeft = Offset(stroke / 2f, stroke / 2f)
            // A full-circle track sits under the slices and stays visible wherever the slices do
            // not cover it.
            drawArc(track, 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
            // Fractions are normalized by their sum. Shares of 0.2 and 0.3 give a total of 0.5,
            // then 144 and 216 degrees. A total that is not positive leaves only the track.
            val total = shares.sumOf { it.fraction.toDouble() }.toFloat().takeIf { it > 0f } ?: return@Canvas
            // Slices start at the top of the ring and run clockwise, one after another.
            var start = -90f
            shares.forEachIndexed { index, share ->
                val sweep = 360f * (share.fraction / total) * progress.coerceIn(0f, 1f)
                if (sweep > 0f) {
                    drawArc(
                        sliceColors.getOrNull(index) ?: track,
                        start,
                        sweep,
                        false,
                        topLeft,
                        arcSize,
                        style = Stroke(stroke),
                    )
                }
                start += sweep
            }
        }
        // The content is composed after the canvas, so it sits over the middle of the ring.
        content()
    }
}

/**
 * Joins the points in list order: a move to the first point, then a straight segment to each
 * following one.
 */
private fun linePath(points: List<PlotPoint>, xAt: (Int) -> Float, yAt: (Double) -> Float): Path =
    Path().apply {
        points.forEachIndexed { i, point ->
            if (i == 0) moveTo(xAt(point.index), yAt(point.value)) else lineTo(xAt(point.index), yAt(point.value))
        }
    }

/**
 * Three faint horizontal guides mark the top, middle and bottom of the plot area.
 */
private fun DrawScope.drawGuides(color: Color, padding: Float, plotHeight: Float) {
    listOf(0f, 0.5f, 1f).forEach { fraction ->
        val y = padding + plotHeight * fraction
        drawLine(color.copy(alpha = 0.45f), Offset(0f, y), Offset(size.width, y), 1f)
    }
}
