package fr.sytavio.lifetrack.ui.components

/**
 * The delta line of a [StatCard]: its [text], the arrow's [direction] and the colour [tone], each
 * chosen on its own.
 */
data class StatDelta(
    val text: String,
    val direction: TrendDirection,
    val tone: DeltaTone,
)
