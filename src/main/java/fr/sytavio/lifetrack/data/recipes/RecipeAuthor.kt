package fr.sytavio.lifetrack.data.recipes

/** Auteur d'une recette — id + pseudo. */
data class RecipeAuthor(val userId: Long, val displayName: String)
