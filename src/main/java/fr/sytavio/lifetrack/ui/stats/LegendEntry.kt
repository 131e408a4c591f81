package fr.sytavio.lifetrack.ui.stats

import androidx.compose.ui.graphics.Color

/** Reusable legend item for chart screens: label, color and whether the line is dashed. */
data class LegendEntry(
    val label: String,
    val color: Color,
    val dashed: Boolean = false,
)
