package fr.sytavio.lifetrack.ui.components

import fr.sytavio.lifetrack.data.journal.CalorieZone

/** Colored zone drawn on a gauge. */
data class GaugeBand(val zone: CalorieZone, val start: Float, val end: Float) {
    /**
     * Negative when end precedes start, since the constructor never orders them.
     */
    val width get() = end - start
}
