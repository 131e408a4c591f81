/*
 * Draws two Canvas charts of HealthPoint series: sleep minutes as bars and resting heart rate as a
 * line with dots. Both hide their drawing from accessibility behind one content description, clip
 * to their bounds and draw the shared three-line grid first. Each point is placed by its index
 * among dayCount day positions and scaled against a range the caller passes in. The progress
 * fraction, clamped to 0..1, animates them: bars grow upward, while the line and its dots are
 * revealed from left to right by a widening clip.
 */
package fr.sytavio.lifetrack.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SleepBarChart(
    bars: List<HealthPoint>,
    dayCount: Int,
    maxMinutes: Float,
    contentDescription: String,
    modifier: Modifier = Modifier,
    height: Dp = 148.dp,
    progress: Float = 1f,
) {
    val barColor = MaterialTheme.colorScheme.primary
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .clearAndSetSemantics { this.contentDescription = contentDescription },
    ) {
        val inset = 4.dp.toPx()
        val chartHeight = size.height - inset * 2
        // The floor of 1 avoids dividing by zero. For example, a width of 700px with dayCount 7
        // gives a slot of 100px and a bar of 68px.
        val slotWidth = size.width / dayCount.coerceAtLeast(1)
        val barWidth = (slotWidth * 0.68f).coerceAtLeast(1.5.dp.toPx()).coerceAtMost(slotWidth)
        val radius = (barWidth / 2f).coerceAtMost(3.dp.toPx())
        // A floor of 1 keeps zero or negative maxMinutes from dividing by zero. Values above the
        // cap are clamped to full height.
        val cap = maxMinutes.coerceAtLeast(1f)
        drawGrid(gridColor, inset, chartHeight)
        val animatedProgress = progress.coerceIn(0f, 1f)

        bars.forEach { point ->
            // Non-zero values always keep a minimal visible bar
            val barHeight = ((point.value / cap).coerceIn(0f, 1f) *
                chartHeight *
                animatedProgress).coerceAtLeast(if (point.value > 0f) 1.5f else 0f)
            // Zero and negative values end up at height 0 and draw nothing.
            if (barHeight <= 0f) return@forEach
            // Centers the bar in its slot. For example, index 2 with a 100px slot and a 68px bar
            // gives a left edge of 216px.
            val left = point.index * slotWidth + (slotWidth - barWidth) / 2f
            // The top is measured down from the chart's bottom line, so bars rise from the
            // baseline.
            drawRoundRect(
                color = barColor,
                topLeft = Offset(left, inset + chartHeight - barHeight),
                size = Size(barWidth, barHeight),
                cornerRadius = CornerRadius(radius, radius),
            )
        }
    }
}

@Composable
fun RestingHeartRateChart(
    points: List<HealthPoint>,
    dayCount: Int,
    minValue: Float,
    maxValue: Float,
    contentDescription: String,
    modifier: Modifier = Modifier,
    height: Dp = 148.dp,
    progress: Float = 1f,
    estimatedIndexes: Set<Int> = emptySet(),
) {
    val lineColor = MaterialTheme.colorScheme.tertiary
    val pointColor = MaterialTheme.colorScheme.tertiary
    val estimatedColor = MaterialTheme.colorScheme.outline
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    // A span of 0.5 or less, including equal or inverted bounds, falls back to 1 so the line stays
    // finite. For example, min 60 and max 60 give a range of 1.
    val displayRange = remember(minValue, maxValue) {
        (maxValue - minValue).takeIf { it > 0.5f } ?: 1f
    }
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .clearAndSetSemantics { this.contentDescription = contentDescription },
    ) {
        val strokeWidth = 2.5.dp.toPx()
        val inset = strokeWidth * 2
        val chartWidth = size.width - inset * 2
        val chartHeight = size.height - inset * 2

        // A single day is centered. Otherwise index 0 sits at the left inset and index dayCount-1
        // sits at the right inset.
        fun xFor(index: Int) =
            if (dayCount <= 1) size.width / 2f
            else inset + chartWidth * (index / (dayCount - 1).toFloat())

        fun yFor(value: Float): Float {
            // Out-of-range values are pinned to the top or bottom edge. The value is flipped
            // because canvas y grows downward, so minValue lands at the bottom.
            val normalized = ((value - minValue) / displayRange).coerceIn(0f, 1f)
            return inset + chartHeight * (1f - normalized)
        }

        drawGrid(gridColor, inset, chartHeight)
        // Returns only after drawGrid, so an empty series still shows the grid.
        if (points.isEmpty()) return@Canvas

        val path = Path()
        // Segments follow list order, so points must be sorted by index to draw left to right.
        points.forEachIndexed { position, point ->
            val x = xFor(point.index)
            val y = yFor(point.value)
            if (position == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }

        val animatedWidth = size.width * progress.coerceIn(0f, 1f)
        // The dots are inside this clip too, so they appear together with the line.
        clipRect(
            left = 0f,
            top = 0f,
            right = animatedWidth,
            bottom = size.height,
            clipOp = ClipOp.Intersect,
        ) {
            drawPath(
                path = path,
                color = lineColor,
                style = Stroke(
                width = strokeWidth,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
        // Estimated days are drawn as hollow outline-colored rings, and measured days as filled
        // dots.
        points.forEach { point ->
            val estimated = point.index in estimatedIndexes
            drawCircle(
                color = if (estimated) estimatedColor else pointColor,
                radius = strokeWidth * 0.9f,
                center = Offset(xFor(point.index), yFor(point.value)),
                style = if (estimated) Stroke(width = strokeWidth * 0.5f) else Fill,
            )
        }
        }
    }
}

/**
 * Draws faint full-width lines at the top, middle and bottom of the chart area.
 */
private fun DrawScope.drawGrid(color: Color, inset: Float, chartHeight: Float) {
    listOf(0f, 0.5f, 1f).forEach { fraction ->
        val y = inset + chartHeight * fraction
        drawLine(
            color = color.copy(alpha = 0.45f),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = 1f,
        )
    }
}
