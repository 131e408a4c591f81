/*
 * Defines fixed colour constants for a Compose theme: tonal ramps for three hues, matching light
 * and dark neutral and error sets, and two SemanticColors instances shared through a composition
 * local. Each Color takes a packed ARGB long, and every value here starts with FF, so all are
 * fully opaque.
 */
package fr.sytavio.lifetrack.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// -- Primary teal palette
val TealDark10 = Color(0xFF001F27)
val TealDark20 = Color(0xFF00363F)
val TealDark30 = Color(0xFF004E5C)
val Teal40 = Color(0xFF00677D)
val Teal60 = Color(0xFF35B8D6)
val Teal80 = Color(0xFF61D4F2)
val Teal90 = Color(0xFFB3EBFF)
val Teal95 = Color(0xFFDCF5FF)

// -- Secondary : slate
val Slate20 = Color(0xFF061F25)
val Slate30 = Color(0xFF334A52)
val Slate40 = Color(0xFF4B6269)
val Slate80 = Color(0xFFB2CBD3)
val Slate90 = Color(0xFFCDE7EF)

// -- Tertiary : sable / dore
val Sand20 = Color(0xFF271900)
val Sand30 = Color(0xFF5E4100)
val Sand40 = Color(0xFF7B5800)
val Sand80 = Color(0xFFF0BF6B)
val Sand90 = Color(0xFFFFDEA6)

// -- Neutres
val NeutralLightBackground = Color(0xFFF5FAFC)
val NeutralLightSurfaceLowest = Color(0xFFFFFFFF)
val NeutralLightSurfaceLow = Color(0xFFEFF4F7)
val NeutralLightSurface = Color(0xFFE9EEF1)
val NeutralLightSurfaceHigh = Color(0xFFE3E9EC)
val NeutralLightSurfaceHighest = Color(0xFFDEE3E6)
val NeutralLightVariant = Color(0xFFDBE4E8)
val NeutralLightOnSurface = Color(0xFF171C1E)
val NeutralLightOnVariant = Color(0xFF3F484B)
val NeutralLightOutline = Color(0xFF6F797C)
val NeutralLightOutlineVariant = Color(0xFFBFC8CC)

/**
 * The dark neutrals repeat the light names one for one, so a theme can swap the whole set by mode.
 */
val NeutralDarkBackground = Color(0xFF0E1416)
val NeutralDarkSurfaceLowest = Color(0xFF090F11)
val NeutralDarkSurfaceLow = Color(0xFF161C1F)
val NeutralDarkSurface = Color(0xFF1A2023)
val NeutralDarkSurfaceHigh = Color(0xFF252B2D)
val NeutralDarkSurfaceHighest = Color(0xFF303638)
val NeutralDarkVariant = Color(0xFF3F484B)
val NeutralDarkOnSurface = Color(0xFFDEE3E6)
val NeutralDarkOnVariant = Color(0xFFBFC8CC)
val NeutralDarkOutline = Color(0xFF899295)
val NeutralDarkOutlineVariant = Color(0xFF3F484B)

// -- Erreurs
val ErrorLight = Color(0xFFBA1A1A)
val ErrorContainerLight = Color(0xFFFFDAD6)
val OnErrorContainerLight = Color(0xFF410002)
val ErrorDark = Color(0xFFFFB4AB)
val ErrorContainerDark = Color(0xFF93000A)
val OnErrorContainerDark = Color(0xFFFFDAD6)

/**
 * SemanticColors is built positionally, so each argument fills whichever parameter holds its
 * position, and reordering arguments silently swaps roles. The last slot reuses NeutralDarkOutline
 * instead of a new literal.
 */
val DarkSemanticColors = SemanticColors(
    Color(0xFF62D98B),
    Color(0xFFB7F5C6),
    Color(0xFF14401F),
    Color(0xFFF2C14E),
    Color(0xFFFFE0A3),
    Color(0xFF3D2E05),
    Color(0xFFF08A5F),
    NeutralDarkOutline
)

/**
 * Light counterpart to DarkSemanticColors, so its arguments must follow the same parameter order.
 */
val LightSemanticColors = SemanticColors(
    Color(0xFF146B32),
    Color(0xFF00210C),
    Color(0xFFC4F0CF),
    Color(0xFF7A5600),
    Color(0xFF271900),
    Color(0xFFFFE0A3),
    Color(0xFFA63A16),
    Color(0xFF616A6D)
)

/**
 * Any composable that reads this outside a provider gets DarkSemanticColors. Because the local is
 * static, providing a new value recomposes the whole subtree, not only the readers.
 */
val LocalSemanticColors = staticCompositionLocalOf { DarkSemanticColors }
