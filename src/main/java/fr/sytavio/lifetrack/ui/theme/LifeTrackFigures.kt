package fr.sytavio.lifetrack.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.sp

/**
 * TextStyle presets for numeric displays.
 *
 * The Display tokens ([hero], [large]) share a `lineHeightStyle` with
 * `Alignment.Center` and `Trim.Both`; [small] keeps the default line height style.
 */
object LifeTrackFigures {

    // Shared by the Display tokens; declared first so it is initialized before them.
    private val trimmed = LineHeightStyle(
        alignment = LineHeightStyle.Alignment.Center,
        trim = LineHeightStyle.Trim.Both,
    )

    /** Eating Screen calorie hero. `Display` 44 / weight 700 / letter spacing -1.4 sp. */
    val hero = TextStyle(
        fontSize = 44.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = (-1.4).sp,
        fontFamily = FontFamily.Default,
        lineHeight = 46.sp,
        lineHeightStyle = trimmed,
    )

    /** Today hero numeric. `Display` 28 / weight 700. */
    val large = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = (-0.8).sp,
        fontFamily = FontFamily.Default,
        lineHeight = 32.sp,
        lineHeightStyle = trimmed,
    )

    /** Macro strip chip value, sized `body` 13 with `semibold` weight. Not Display, plain prose. */
    val small = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.sp,
        fontFamily = FontFamily.Default,
        lineHeight = 18.sp,
        // No lineHeightStyle override.
    )
}
