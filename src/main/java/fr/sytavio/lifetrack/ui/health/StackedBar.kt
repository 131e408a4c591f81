package fr.sytavio.lifetrack.ui.health

/** One bar in a stacked chart; [segments] holds the values of its stacked parts. */
data class StackedBar(val index: Int, val segments: List<Double>)
