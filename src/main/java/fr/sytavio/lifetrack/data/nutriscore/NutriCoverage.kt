package fr.sytavio.lifetrack.data.nutriscore

/**
 * Dans quelle mesure le NutriScore couvre le jour, en nombre d'entrées et en masse.
 */
data class NutriCoverage(
    /** Nombre total d'entrées du jour. */
    val entriesTotal: Int = 0,
    /** Entrées qui ont contribué au score. */
    val entriesScored: Int = 0,
    /** Masse du jour, en g. */
    val massG: Double = 0.0,
    /** Masse des seules entrées notées, en g. */
    val massScoredG: Double = 0.0,
    /** Part de la masse notée. */
    val massRatio: Double = 0.0,
    /** Entrées exclues car boissons. */
    val excludedBeverages: Int = 0,
)
