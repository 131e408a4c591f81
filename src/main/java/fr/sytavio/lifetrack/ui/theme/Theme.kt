/*
 * Picks the app's Material color scheme and four extended color sets from a single dark flag,
 * applies them around the given content, and matches the system bar icons to that flag. The flag
 * comes from the theme mode unless a caller passes it directly. It drives the static or
 * wallpaper-based Material scheme, the status and navigation bar appearance, and the
 * CompositionLocal values that the MaterialTheme extension properties at the end read back. Those
 * properties reflect the theme only when read inside LifeTrackTheme's content.
 */
package fr.sytavio.lifetrack.ui.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Static light palette. Background, surface and surfaceBright share NeutralLightBackground, so
 * plain screens and bright surfaces look the same in light mode.
 */
private val LightColors =
    lightColorScheme(
        primary = Teal40,
        onPrimary = Color.White,
        primaryContainer = Teal90,
        onPrimaryContainer = TealDark10,
        inversePrimary = Teal80,
        secondary = Slate40,
        onSecondary = Color.White,
        secondaryContainer = Slate90,
        onSecondaryContainer = Slate20,
        tertiary = Sand40,
        onTertiary = Color.White,
        tertiaryContainer = Sand90,
        onTertiaryContainer = Sand20,
        background = NeutralLightBackground,
        onBackground = NeutralLightOnSurface,
        surface = NeutralLightBackground,
        onSurface = NeutralLightOnSurface,
        surfaceVariant = NeutralLightVariant,
        onSurfaceVariant = NeutralLightOnVariant,
        inverseSurface = Color(0xFF2B3133),
        inverseOnSurface = Color(0xFFECF1F4),
        error = ErrorLight,
        onError = Color.White,
        errorContainer = ErrorContainerLight,
        onErrorContainer = OnErrorContainerLight,
        outline = NeutralLightOutline,
        outlineVariant = NeutralLightOutlineVariant,
        scrim = Color.Black,
        surfaceBright = NeutralLightBackground,
        surfaceContainer = NeutralLightSurface,
        surfaceContainerHigh = NeutralLightSurfaceHigh,
        surfaceContainerHighest = NeutralLightSurfaceHighest,
        surfaceContainerLow = NeutralLightSurfaceLow,
        surfaceContainerLowest = NeutralLightSurfaceLowest,
        surfaceDim = Color(0xFFD6DBDE),
    )

/**
 * Static dark palette. inverseOnSurface uses the same literal as the light palette's
 * inverseSurface, and surfaceDim equals the background, so dimmed surfaces blend into the page in
 * dark mode.
 */
private val DarkColors =
    darkColorScheme(
        primary = Teal80,
        onPrimary = TealDark20,
        primaryContainer = TealDark30,
        onPrimaryContainer = Teal90,
        inversePrimary = Teal40,
        secondary = Slate80,
        onSecondary = Color(0xFF1D343B),
        secondaryContainer = Slate30,
        onSecondaryContainer = Slate90,
        tertiary = Sand80,
        onTertiary = Color(0xFF422C00),
        tertiaryContainer = Sand30,
        onTertiaryContainer = Sand90,
        background = NeutralDarkBackground,
        onBackground = NeutralDarkOnSurface,
        surface = NeutralDarkBackground,
        onSurface = NeutralDarkOnSurface,
        surfaceVariant = NeutralDarkVariant,
        onSurfaceVariant = NeutralDarkOnVariant,
        inverseSurface = NeutralDarkOnSurface,
        inverseOnSurface = Color(0xFF2B3133),
        error = ErrorDark,
        onError = Color(0xFF690005),
        errorContainer = ErrorContainerDark,
        onErrorContainer = OnErrorContainerDark,
        outline = NeutralDarkOutline,
        outlineVariant = NeutralDarkOutlineVariant,
        scrim = Color.Black,
        surfaceBright = Color(0xFF343A3D),
        surfaceContainer = NeutralDarkSurface,
        surfaceContainerHigh = NeutralDarkSurfaceHigh,
        surfaceContainerHighest = NeutralDarkSurfaceHighest,
        surfaceContainerLow = NeutralDarkSurfaceLow,
        surfaceContainerLowest = NeutralDarkSurfaceLowest,
        surfaceDim = NeutralDarkBackground,
    )

/**
 * LifeTrack's visual identity, built on static light and dark palettes.
 *
 * Extended semantic colors (status, macros, calorie zones, sleep stages) are exposed via
 * CompositionLocals, resolved from the same dark flag — components never depend on the
 * Material scheme for non standard colors.
 *
 * Dynamic color (Material You) is opt-in and off by default: enabling it uses the
 * wallpaper-derived scheme instead of the static palette. Supported on Android 12+ only;
 * on older versions it silently falls back to the static palettes.
 */
@Composable
fun LifeTrackTheme(
    mode: ThemeMode = ThemeMode.SYSTEM,
    darkTheme: Boolean = mode.isDark(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // If dynamicColor is true but the device is below Android 12, dynamicSchemeOrNull returns null
    // and the static scheme is used. For example, dynamicColor true with darkTheme true on API 30
    // yields DarkColors.
    val colorScheme =
        when {
            dynamicColor ->
                dynamicSchemeOrNull(darkTheme) ?: staticScheme(darkTheme)
            else -> staticScheme(darkTheme)
        }
    val view = LocalView.current
    // Edit mode is the layout preview tooling, where there is no real window whose bars could be
    // changed.
    if (!view.isInEditMode) {
        SideEffect {
            // SideEffect runs after every successful composition, so the bar appearance is applied
            // again on each recomposition. A context that is not itself an Activity, such as a
            // wrapper, makes the block return without touching the bars.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val insetsController = WindowCompat.getInsetsController(window, view)
            // A light bar appearance draws dark icons. It is enabled only for the light theme so
            // the icons contrast with light backgrounds.
            insetsController.isAppearanceLightStatusBars = !darkTheme
            insetsController.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    // These sets follow the same dark flag as the Material scheme but never come from the dynamic
    // scheme. They stay static even when wallpaper colors are on.
    val semanticColors = if (darkTheme) DarkSemanticColors else LightSemanticColors
    val macroColors = if (darkTheme) DarkMacroColors else LightMacroColors
    val calorieZoneColors = if (darkTheme) DarkCalorieZoneColors else LightCalorieZoneColors
    val sleepColors = if (darkTheme) DarkSleepColors else LightSleepColors

    // The locals wrap MaterialTheme, so the content sees both the extended sets and the Material
    // theme.
    CompositionLocalProvider(
        LocalSemanticColors provides semanticColors,
        LocalMacroColors provides macroColors,
        LocalCalorieZoneColors provides calorieZoneColors,
        LocalSleepColors provides sleepColors,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = LifeTrackTypography,
            shapes = LifeTrackShapes,
            content = content,
        )
    }
}

private fun staticScheme(darkTheme: Boolean): ColorScheme = if (darkTheme) DarkColors else LightColors

/**
 * Wallpaper-derived scheme on Android 12+ (null below 31, so callers fall back to the static
 * palette).
 */
@Composable
private fun dynamicSchemeOrNull(darkTheme: Boolean): ColorScheme? {
    // VERSION_CODES.S is API 31, the first level with the wallpaper-based scheme functions called
    // below.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
    val context = LocalContext.current
    return if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
}

/**
 * Composable because SYSTEM reads isSystemInDarkTheme. As a default argument it is evaluated
 * during composition, so a device theme change recomposes with the new value. Only SYSTEM follows
 * the device; LIGHT and DARK are fixed.
 */
@Composable
private fun ThemeMode.isDark(): Boolean =
    when (this) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

/** Semantic color accessors, mirroring MaterialTheme.colorScheme. */
val MaterialTheme.semanticColors: SemanticColors
    /**
     * Each accessor returns the nearest provided local. It is a composable getter, so it can only
     * be read during composition.
     */
    @Composable get() = LocalSemanticColors.current

val MaterialTheme.macroColors: MacroColors
    @Composable get() = LocalMacroColors.current

val MaterialTheme.calorieZoneColors: CalorieZoneColors
    @Composable get() = LocalCalorieZoneColors.current

val MaterialTheme.sleepColors: SleepColors
    @Composable get() = LocalSleepColors.current
