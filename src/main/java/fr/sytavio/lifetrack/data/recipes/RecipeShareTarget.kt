package fr.sytavio.lifetrack.data.recipes

/**
 * Une cible de partage de recette.
 * [isAlways] vaut vrai lorsque [via] vaut "always".
 */
data class RecipeShareTarget(
    val userId: Long,
    val displayName: String,
    val via: String?,
) {
    /**
     * The match is exact and case-sensitive, so a null via gives false.
     */
    val isAlways: Boolean get() = via == "always"
}
