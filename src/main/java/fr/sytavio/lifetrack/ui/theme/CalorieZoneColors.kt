package fr.sytavio.lifetrack.ui.theme

import androidx.compose.ui.graphics.Color
import fr.sytavio.lifetrack.data.journal.CalorieZone

/**
 * Semantic palette for calorie zones.
 *
 * @param outOfRange zone `OUT` (and unknown days).
 * @param far zone `RED`.
 * @param off zone `ORANGE`.
 * @param inTarget on target.
 * @param gold stretch-goal accent.
 * @param goldContainer container tone for the `gold` hue.
 * @param onGoldContainer text/icon color sitting on top of [goldContainer].
 */
data class CalorieZoneColors(
    val outOfRange: Color,
    val far: Color,
    val off: Color,
    val inTarget: Color,
    val gold: Color,
    val goldContainer: Color,
    val onGoldContainer: Color,
) {
    /**
     * Maps a [CalorieZone] to its semantic color. [CalorieZone.UNKNOWN] shares
     * the [outOfRange] tone. Low and high flanks share a hue.
     */
    fun of(zone: CalorieZone): Color = when (zone) {
        // The `when` has no else branch, so adding a CalorieZone value fails compilation until it
        // is mapped here.
        CalorieZone.IN_TARGET -> inTarget
        CalorieZone.ORANGE_LOW, CalorieZone.ORANGE_HIGH -> off
        CalorieZone.RED_LOW, CalorieZone.RED_HIGH -> far
        CalorieZone.OUT_LOW, CalorieZone.OUT_HIGH -> outOfRange
        CalorieZone.UNKNOWN -> outOfRange
    }

    /**
     * bandOf replaces the alpha rather than scaling it, so an already translucent color still ends
     * at 0.55.
     */
    companion object {
        /** Alpha applied to zone colors when they are rendered as bands. */
        const val BandAlpha: Float = 0.55f

        /** Maps a zone color to its band tone, at [BandAlpha] opacity. */
        fun bandOf(color: Color): Color = color.copy(alpha = BandAlpha)
    }
}
