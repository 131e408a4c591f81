/*
 * Defines the dark and light macro palettes and exposes them through a composition local. Screens
 * read LocalMacroColors.current, and the dark palette applies wherever no provider supplies one.
 */
@file:JvmName("MacroColorsKt")

package fr.sytavio.lifetrack.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val DarkMacroColors = MacroColors(
    kcal = Color(0xFFF0733F),
    fat = Color(0xFFE97BA6),
    carbs = Color(0xFFE8B33C),
    protein = Color(0xFF2FB985),
    fiber = Color(0xFFA99BF0),
)

val LightMacroColors = MacroColors(
    kcal = Color(0xFFB8400E),
    fat = Color(0xFFA6376A),
    carbs = Color(0xFF8A6100),
    protein = Color(0xFF0C6E4B),
    fiber = Color(0xFF4A3AA7),
)

/**
 * This is a static local, so replacing the provided value recomposes the whole subtree under the
 * provider, not only the readers.
 */
val LocalMacroColors: ProvidableCompositionLocal<MacroColors> = staticCompositionLocalOf { DarkMacroColors }
