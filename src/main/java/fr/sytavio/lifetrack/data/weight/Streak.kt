/*
 * Holds current and best streak counts, both defaulting to zero.
 */
package fr.sytavio.lifetrack.data.weight

data class Streak(
    val current: Int = 0,
    val best: Int = 0,
)
