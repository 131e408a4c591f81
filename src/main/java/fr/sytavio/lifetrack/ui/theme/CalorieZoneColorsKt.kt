/*
 * Builds the dark and light calorie zone palettes and exposes one to composables through a
 * composition local, defaulting to the dark palette when no provider sets it.
 */
@file:JvmName("CalorieZoneColorsKt")

package fr.sytavio.lifetrack.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Dark-mode palette.
 */
val DarkCalorieZoneColors: CalorieZoneColors = CalorieZoneColors(
    outOfRange = Color(0xFF899295),
    far = Color(0xFFFF8A80),
    off = Color(0xFFF2C14E),
    inTarget = Color(0xFF62D98B),
    gold = Color(0xFFF5C542),
    goldContainer = Color(0xFF4A3800),
    onGoldContainer = Color(0xFFFFDF9E),
)

/**
 * Light-mode palette.
 */
val LightCalorieZoneColors: CalorieZoneColors = CalorieZoneColors(
    far = Color(0xFFB3261E),
    off = Color(0xFF8A5300),
    inTarget = Color(0xFF146B32),
    gold = Color(0xFF7A5B00),
    outOfRange = Color(0xFF616A6D),
    goldContainer = Color(0xFFFFE7A8),
    onGoldContainer = Color(0xFF3B2A00),
)

/**
 * Being static, reads are not tracked, so providing a different palette recomposes the whole
 * content under the provider rather than only its readers.
 */
val LocalCalorieZoneColors: ProvidableCompositionLocal<CalorieZoneColors> =
    staticCompositionLocalOf { DarkCalorieZoneColors }
