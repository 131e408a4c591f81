/*
 * Groups status colors: positive and warning each add a container and on-container pair, while
 * serious and neutral are single colors.
 */
package fr.sytavio.lifetrack.ui.theme

import androidx.compose.ui.graphics.Color

data class SemanticColors(
    val positive: Color,
    val onPositiveContainer: Color,
    val positiveContainer: Color,
    val warning: Color,
    val onWarningContainer: Color,
    val warningContainer: Color,
    val serious: Color,
    val neutral: Color,
)
