/*
 * Defines the dark and light sleep-stage palettes and provides them through a composition local
 * whose default is the dark palette.
 */
@file:JvmName("SleepColorsKt")

package fr.sytavio.lifetrack.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val DarkSleepColors = SleepColors(
    deep = Color(0xFF1E6E86),
    light = Color(0xFF35B8D6),
    rem = Color(0xFF9FE4F5),
    awake = NeutralDarkOutline,
)

val LightSleepColors = SleepColors(
    deep = Color(0xFF00495A),
    light = Color(0xFF0E7C96),
    rem = Color(0xFF63BFD6),
    awake = Color(0xFF6F797C),
)

val LocalSleepColors: ProvidableCompositionLocal<SleepColors> = staticCompositionLocalOf { DarkSleepColors }
