package fr.sytavio.lifetrack.ui.health

import androidx.compose.ui.graphics.Color

/** A labelled share with its detail text and display [color]. */
data class SplitShare(val label: String, val detail: String, val fraction: Double, val color: Color)
