/*
 * Maps nutrition macros to palette colors and derives faded track colors from them; kcal has a
 * color but no Macro case, so callers read the field directly.
 */
package fr.sytavio.lifetrack.ui.theme

import androidx.compose.ui.graphics.Color

data class MacroColors(
    val kcal: Color,
    val fat: Color,
    val carbs: Color,
    val protein: Color,
    val fiber: Color,
) {
    fun of(macro: Macro): Color = when (macro) {
        Macro.FAT -> fat
        Macro.CARBS -> carbs
        Macro.PROTEIN -> protein
        Macro.FIBER -> fiber
    }

    fun trackFor(color: Color): Color = trackAlphaOf(color)

    companion object {
        // Only alpha changes and RGB stays, so an opaque color becomes the same hue at 18%
        // opacity.
        const val TrackAlpha: Float = 0.18f
        fun trackAlphaOf(color: Color): Color = color.copy(alpha = TrackAlpha)
    }
}
