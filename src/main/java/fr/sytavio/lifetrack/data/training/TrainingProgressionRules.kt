package fr.sytavio.lifetrack.data.training

/**
 * Consignes de progression/régression.
 *
 * @param up consigne pour monter d'un cran
 * @param down consigne pour descendre d'un cran
 * @param stall consigne en cas de plateau
 * @param minimal consigne de version minimale
 */
data class TrainingProgressionRules(
    val up: String? = null,
    val down: String? = null,
    val stall: String? = null,
    val minimal: String? = null,
) {
    /** Vrai si au moins une consigne est renseignée. */
    val hasAnything: Boolean
        get() = listOf(up, down, stall, minimal).any { it != null }
}
