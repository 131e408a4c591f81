package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.RecipeSharing

/**
 * A recipient removal awaiting confirmation: the grants it takes back, or
 * the message the dialog reports.
 */
data class PendingRecipientRemoval(
    val recipient: RecipeSharing,
    val revoke: Boolean = false,
    val grantedRecipes: Int = 0,
    val message: String? = null,
)
