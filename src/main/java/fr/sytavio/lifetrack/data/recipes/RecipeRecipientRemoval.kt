/*
 * Outcomes of removing a recipe recipient; a when over them can be exhaustive because the
 * interface is sealed.
 */
package fr.sytavio.lifetrack.data.recipes

sealed interface RecipeRecipientRemoval {
    data object Removed : RecipeRecipientRemoval

    data class StillGranted(val grantedRecipes: Int, val message: String) : RecipeRecipientRemoval

    data class Failed(val message: String) : RecipeRecipientRemoval
}
