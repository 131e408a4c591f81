/*
 * Turns grams eaten and a gram goal into a labelled progress row. MacroBar formats the text,
 * clamps current/goal into a 0..1 fraction, animates it, and passes the animated value to
 * MacroTrack, which paints it on a Canvas. MacroTrack can also be used alone with any fraction,
 * since it clamps its input again.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.theme.LifeTrackFigures
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.MacroColors
import fr.sytavio.lifetrack.ui.theme.macroColors

/**
 * One macro row: translated name, a `used / goal g` value, and a flat progress track.
 *
 * A pure presentation composable — `current`/`goal` are plain grams. A non-positive [goal]
 * (no target set) shows only the current value and leaves the track empty. [animate] switches
 * the fill animation off, [barHeight] sets the track height.
 */
@Composable
fun MacroBar(
    macro: Macro,
    current: Double,
    goal: Double,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.macroColors.of(macro),
    animate: Boolean = true,
    barHeight: Dp = 8.dp,
) {
    val label = stringResource(macro.labelRes)
    // With a goal, the value text shows both current and goal grams; otherwise it shows only the
    // current grams.
    val value =
        if (goal > 0.0) {
            stringResource(
                R.string.macro_bar_value,
                LifeTrackFormat.grams(current),
                LifeTrackFormat.grams(goal),
            )
        } else {
            stringResource(R.string.macro_bar_value_no_goal, LifeTrackFormat.grams(current))
        }
    // For example, current 45 and goal 60 give 0.75, while 90 over 60 gives 1.5, clamped to 1. The
    // goal check also skips dividing by zero or a negative goal, so the fraction stays 0.
    val fraction = if (goal > 0.0) (current / goal).toFloat().coerceIn(0f, 1f) else 0f
    // animateFloatAsState animates toward each new fraction. With animate false, the duration is
    // 0, so the bar jumps straight to its value.
    val animatedFraction by
        animateFloatAsState(
            targetValue = fraction,
            animationSpec = tween(durationMillis = if (animate) BarAnimationMillis else 0),
            label = "macroBarFraction",
        )
    // The spoken description is built from the same label and value strings that are shown on
    // screen.
    val rowDescription = stringResource(R.string.macro_bar_content_description, label, value)

    // clearAndSetSemantics drops the semantics of the child Texts, so a screen reader reads the
    // whole row once through rowDescription.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clearAndSetSemantics { contentDescription = rowDescription },
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = value,
                style = LifeTrackFigures.small,
                color = color,
            )
        }
        MacroTrack(
            fraction = animatedFraction,
            color = color,
            modifier = Modifier
                .fillMaxWidth()
                .height(barHeight),
        )
    }
}

/**
 * Flat horizontal track: a fully-rounded ground in the track tint of [color] (see
 * [MacroColors.trackAlphaOf]) with a solid [fraction]-wide fill growing from the start.
 */
@Composable
fun MacroTrack(
    fraction: Float,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val trackColor = MacroColors.trackAlphaOf(color)
    androidx.compose.foundation.Canvas(modifier = modifier) {
        // A corner radius of half the height gives the track and the fill pill-shaped ends.
        val radius = CornerRadius((size.height / 2f), (size.height / 2f))
        drawRoundRect(color = trackColor, cornerRadius = radius)
        // The fraction is clamped here too, so a fraction passed in directly can't overfill or
        // reverse the track.
        val fillWidth = size.width * fraction.coerceIn(0f, 1f)
        // At zero fill nothing is drawn. Without this check, the minimum width below would paint a
        // stub on an empty track.
        if (fillWidth > 0f) {
            // The fill is at least as wide as it is tall, so a tiny fraction still draws a full
            // round cap. For example, width 200 and height 8 at 0.01 gives 2, which is drawn 8
            // wide.
            drawRoundRect(
                color = color,
                topLeft = Offset.Zero,
                size = Size(fillWidth.coerceAtLeast(size.height), size.height),
                cornerRadius = radius,
            )
        }
    }
}

/**
 * This fill-animation length is used only when MacroBar's animate is true.
 */
private const val BarAnimationMillis = 550
