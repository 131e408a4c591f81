/*
 * Holds one user's recipe-sharing settings and shared count; the hint is optional and the active
 * flag defaults to true.
 */
package fr.sytavio.lifetrack.data.recipes

data class RecipeSharing(
    val userId: Long,
    val displayName: String,
    val alwaysShare: Boolean,
    val sharedRecipesCount: Int,
    val identifierHint: String? = null,
    val isActive: Boolean = true,
)
