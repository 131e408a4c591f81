package fr.sytavio.lifetrack.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale. 4 is the small-sub-grid baseline; 8 is the minimum
 * spacing-between-elements; 16–24 are the standard padding/gap pair for
 * cards and sections; 32 is the largest step.
 */
object LifeTrackSpacing {
    val tight: Dp = 4.dp
    val small: Dp = 8.dp
    /**
     * 12 matches betweenCards and 16 matches gutter and insideCard, but they are separate values.
     * Changing a scale step leaves them unchanged.
     */
    val medium: Dp = 12.dp
    val large: Dp = 16.dp
    val extraLarge: Dp = 24.dp
    val huge: Dp = 32.dp

    /** Gutter (left/right screen margin). */
    val gutter: Dp = 16.dp

    /** Spacing between two stacked cards in a vertical list. */
    val betweenCards: Dp = 12.dp

    /** Spacing inside a card (padding from edge to children). */
    val insideCard: Dp = 16.dp

    /** Bottom-bar overhang — content scrolls this far above the bottom nav. */
    val bottomBarOverhang: Dp = 22.dp
}
