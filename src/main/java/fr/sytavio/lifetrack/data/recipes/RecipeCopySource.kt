package fr.sytavio.lifetrack.data.recipes

/**
 * La provenance d'un clone : la recette d'origine, son nom et son auteur.
 */
data class RecipeCopySource(
    val recipeId: Long?,
    val name: String?,
    val authorName: String?,
)
