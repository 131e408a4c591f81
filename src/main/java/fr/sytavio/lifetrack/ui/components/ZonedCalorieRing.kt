package fr.sytavio.lifetrack.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.journal.CalorieRange
import fr.sytavio.lifetrack.ui.theme.CalorieZoneColors
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.calorieZoneColors
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** How far the cursor reaches past the ring stroke, inward and outward. */
private const val CursorOverhangPx = 4f
/**
 * These widths are in pixels, not dp, so they are not scaled by screen density.
 */
private const val CursorWidthPx = 5f
private const val MarkerWidthPx = 2f
/**
 * When animate is false the duration is zero instead, so the cursor jumps straight to its new
 * position.
 */
private const val ZonedRingAnimationMillis = 700

/**
 * The journal's zoned calorie gauge: a ring of zone-coloured band arcs with BMR and maintenance
 * markers and a cursor at the intake's position, and a centre that shows the intake.
 *
 * On a cheat day the cursor and the centre number are gold. Below the ring, a caption line states
 * the gap from the target and another names the zone.
 *
 * The ring's semantics are replaced by one content description from [ringDescription].
 *
 * When [center] is given it replaces the default [ZonedRingCenter].
 */
@Composable
fun ZonedCalorieRing(
	range: CalorieRange,
	modifier: Modifier = Modifier,
	intakeKcal: Double? = null,
	size: Dp = 184.dp,
	strokeWidth: Dp = 16.dp,
	animate: Boolean = true,
	center: (@Composable BoxScope.() -> Unit)? = null,
) {
	val zones = MaterialTheme.calorieZoneColors
	// An explicit intake wins over the range's own; passing null falls back to the range's value.
	val intake = intakeKcal ?: range.intakeKcal
	val bands = CalorieGauge.bands(range)
	val intakeFraction = CalorieGauge.position(range, intake)

	// With no reading the cursor is not drawn, and the animation rests mid-ring.
	val fractionState = animateFloatAsState(
		targetValue = intakeFraction ?: 0.5f,
		animationSpec = tween(durationMillis = if (animate) ZonedRingAnimationMillis else 0),
		label = "zonedCalorieRingCursor",
	)

	// A cheat day turns the cursor and the centre number gold.
	val rimColor = if (range.cheatDay) zones.gold else MaterialTheme.colorScheme.onSurface
	val description = ringDescription(range, intake)
	// Positions that come back null are dropped, so a BMR or maintenance value with no position
	// draws no marker.
	val curves = listOfNotNull(
		CalorieGauge.position(range, range.bmrKcal),
		CalorieGauge.position(range, range.maintenanceKcal),
	)
	val notchColor = MaterialTheme.colorScheme.onSurfaceVariant

	Column(
		modifier = modifier.clearAndSetSemantics {
			// This replaces the semantics of everything inside, captions and centre text included,
			// so screen readers hear only the one description.
			contentDescription = description
		},
		verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		Box(
			modifier = Modifier.size(size),
			contentAlignment = Alignment.Center,
		) {
			Canvas(modifier = Modifier.fillMaxSize()) {
				val stroke = strokeWidth.toPx()
				// Zone arcs first, then the curve markers, the cursor last.
				bands.forEach { band ->
					drawBand(band, stroke, CalorieZoneColors.bandOf(zones.of(band.zone)))
				}
				// BMR and maintenance markers, under the cursor.
				curves.forEach { drawMarker(it, stroke, notchColor) }
				// This tests the raw position, not the animated value, because the animated value
				// always holds a number.
				if (intakeFraction != null) {
					// Drawn last so the cursor sits on top of the markers it passes.
					drawCursor(fractionState.value, stroke, rimColor)
				}
			}
			// A custom centre is given no size; only the default centre is fitted into the square
			// inside the stroke.
			if (center != null) {
				center()
			} else {
				ZonedRingCenter(
					intake,
					rimColor,
					CalorieGauge.centerSquareSideDp(size.value, strokeWidth.value).dp,
				)
			}
		}
		ZonedRingCaptions(range, intake, size)
	}
}

/**
 * The captions below the ring: the gap between intake and target when both are known, and the
 * zone's label when it is not blank.
 */
@Composable
private fun ZonedRingCaptions(
	range: CalorieRange,
	intakeKcal: Double?,
	ringSize: Dp,
) {
	val target = range.targetKcal
	Column(
		modifier = Modifier.widthIn(max = ringSize),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		if (target != null && intakeKcal != null) {
			// The gap is rounded before the sign test, so an intake within half a kcal of the
			// target gives 0 and takes the "over" string. An intake of 1999.4 against a target of
			// 2000 gives -1, shown as 1 under.
			val gap = (intakeKcal - target).roundToInt()
			Text(
				text = stringResource(
					if (gap < 0) R.string.calorie_range_gap_under else R.string.calorie_range_gap_over,
					LifeTrackFormat.integer(Math.abs(gap)),
				),
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				textAlign = TextAlign.Center,
				style = MaterialTheme.typography.bodySmall,
			)
		}
		// There is no zone caption when the label is blank, so the column then holds at most the
		// gap line.
		if (range.zoneLabel.isNotBlank()) {
			Text(
				text = range.zoneLabel,
				color = MaterialTheme.calorieZoneColors.of(range.zone),
				textAlign = TextAlign.Center,
				style = MaterialTheme.typography.labelSmall,
			)
		}
	}
}

/**
 * The default centre readout: the intake in [cursorColor] on one auto-sized line, above the kcal
 * unit, inside a square of [side].
 */
@Composable
fun ZonedRingCenter(
	intakeKcal: Double?,
	cursorColor: Color,
	side: Dp,
) {
	Column(
		modifier = Modifier.size(side),
		horizontalAlignment = Alignment.CenterHorizontally,
		verticalArrangement = Arrangement.Center,
	) {
		// The number shrinks step by step down to HeroMinimumFontSize to stay on one line.
		// BasicText, since material3's Text takes no autoSize in this version.
		BasicText(
			text = if (intakeKcal != null) LifeTrackFormat.integer(intakeKcal) else stringResource(R.string.journal_value_unknown),
			style = LifeTrackFigures.hero.copy(color = cursorColor, textAlign = TextAlign.Center),
			maxLines = 1,
			autoSize = TextAutoSize.StepBased(
				minFontSize = HeroMinimumFontSize,
				maxFontSize = LifeTrackFigures.hero.fontSize,
			),
			modifier = Modifier.weight(1f, fill = false).fillMaxWidth(),
		)
		// The unit stays at a fixed label size.
		Text(
			text = stringResource(R.string.unit_kcal),
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.labelMedium,
			textAlign = TextAlign.Center,
			maxLines = 1,
			modifier = Modifier.fillMaxWidth(),
		)
	}
}

/** The smallest size the centre number shrinks to. */
private val HeroMinimumFontSize = 20.sp

/**
 * The ring's content description: the zone, the intake and the green band when a target and an
 * intake are known, otherwise only the intake; a cheat day is appended.
 */
@Composable
private fun ringDescription(
	range: CalorieRange,
	intakeKcal: Double?,
): String {
	val target = range.targetKcal
	if (target == null || intakeKcal == null) {
		return stringResource(
			R.string.calorie_range_content_description_no_target,
			if (intakeKcal != null) LifeTrackFormat.integer(intakeKcal) else stringResource(R.string.journal_value_unknown),
		)
	}
	// A blank zone label is read out as the unknown-zone string.
	val zone = range.zoneLabel.ifBlank { stringResource(R.string.calorie_range_zone_unknown) }
	// A missing green bound is read out as the target itself.
	val base = stringResource(
		R.string.calorie_range_content_description,
		zone,
		LifeTrackFormat.integer(intakeKcal),
		LifeTrackFormat.integer(range.greenLowKcal ?: target),
		LifeTrackFormat.integer(range.greenHighKcal ?: target),
	)
	return if (range.cheatDay) {
		"$base, ${stringResource(R.string.calorie_range_cheat_day)}"
	} else {
		base
	}
}

/**
 * One band arc. Angles follow Compose's `drawArc` convention: 0° is 3 o'clock and the sweep runs
 * clockwise.
 *
 * The stroke has a butt cap and the arc is inset by half a stroke, so the stroke stays inside the
 * drawing box.
 */
private fun DrawScope.drawBand(
	band: GaugeBand,
	strokeWidthPx: Float,
	color: Color,
) {
	// A band of zero or negative width draws nothing.
	if (band.width <= 0f) return
	val inset = strokeWidthPx / 2
	drawArc(
		color = color,
		startAngle = angleOf(band.start),
		sweepAngle = band.width * 360f,
		useCenter = false,
		topLeft = Offset(inset, inset),
		size = Size(size.width - strokeWidthPx, size.height - strokeWidthPx),
		style = Stroke(width = strokeWidthPx, cap = StrokeCap.Butt),
	)
}

/** The `drawArc` angle of a gauge fraction: fraction 0.5 sits at 12 o'clock. */
private fun angleOf(fraction: Float): Float = (fraction - 0.5f) * 360f + -90f

/**
 * The intake cursor: a radial bar across the stroke at [fraction], reaching [CursorOverhangPx]
 * past the stroke on both sides.
 */
private fun DrawScope.drawCursor(
	fraction: Float,
	strokeWidthPx: Float,
	color: Color,
) {
	// angleOf puts fractions 0 and 1 at 6 o'clock and 0.5 at 12 o'clock, running clockwise: 0.25
	// gives -180° (9 o'clock) and 0.75 gives 0° (3 o'clock).
	val angle = Math.toRadians(angleOf(fraction).toDouble())
	val pivot = Offset(size.width / 2f, size.height / 2f)
	// The canvas is square, so half its smaller side is the bands' outer edge, since the arcs are
	// drawn on a box one stroke smaller and inset by half a stroke.
	val radius = size.minDimension / 2f
	val outwardFromCentre = Offset(cos(angle).toFloat(), sin(angle).toFloat())
	// With a 16 dp stroke at density 1, the radius is 92 px and the bar runs from 72 px to 96 px
	// from the centre. The round cap adds another 2.5 px at each end.
	drawLine(
		color = color,
		start = pivot + outwardFromCentre * (radius - strokeWidthPx - CursorOverhangPx),
		end = pivot + outwardFromCentre * (radius + CursorOverhangPx),
		strokeWidth = CursorWidthPx,
		cap = StrokeCap.Round,
	)
}

/**
 * A BMR or maintenance mark: a thin radial bar spanning the stroke at the curve's position.
 */
private fun DrawScope.drawMarker(fraction: Float, strokeWidthPx: Float, color: Color) {
	val angle = Math.toRadians(angleOf(fraction).toDouble())
	val pivot = Offset(size.width / 2f, size.height / 2f)
	val radius = size.minDimension / 2f
	val outwardFromCentre = Offset(cos(angle).toFloat(), sin(angle).toFloat())
	// The bar spans exactly the stroke, from its inner to its outer edge, and its butt caps add no
	// length.
	drawLine(
		color = color,
		start = pivot + outwardFromCentre * (radius - strokeWidthPx),
		end = pivot + outwardFromCentre * radius,
		strokeWidth = MarkerWidthPx,
		cap = StrokeCap.Butt,
	)
}
