package fr.sytavio.lifetrack.data.recipes

/**
 * Échelle d'une recette, avec ses lectures alternatives éventuelles.
 */
data class RecipeBatch(
    val scale: Double,
    val scaleLabel: String?,
    val cookingRatio: Double?,
    val cookingRatioPlausible: Boolean,
    val ratioMin: Double?,
    val ratioMax: Double?,
    val suggestedScale: Double?,
    val alternatives: List<RecipeBatchAlternative>,
    val servedExceedsBatch: Boolean,
    val notice: String?,
) {
    /** Vrai si le ratio de cuisson n'est pas plausible et que des alternatives existent. */
    val hasAmbiguity: Boolean get() = !cookingRatioPlausible && alternatives.isNotEmpty()
}
