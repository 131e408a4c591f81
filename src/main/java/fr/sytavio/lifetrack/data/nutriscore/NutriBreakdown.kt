/*
 * Holds negative and positive point counts with per-component details, defaulting to zero and
 * empty.
 */
package fr.sytavio.lifetrack.data.nutriscore

data class NutriBreakdown(
    val negativePoints: Int = 0,
    val positivePoints: Int = 0,
    val components: List<NutriComponent> = emptyList()
)
