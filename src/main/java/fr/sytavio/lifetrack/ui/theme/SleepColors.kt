/*
 * Holds one color per sleep stage and returns the color for a given stage through an exhaustive
 * when.
 */
package fr.sytavio.lifetrack.ui.theme

import androidx.compose.ui.graphics.Color

data class SleepColors(
    val deep: Color,
    val light: Color,
    val rem: Color,
    val awake: Color,
) {
    fun of(stage: SleepStage): Color = when (stage) {
        SleepStage.DEEP -> deep
        SleepStage.LIGHT -> light
        SleepStage.REM -> rem
        SleepStage.AWAKE -> awake
    }
}
