/*
 * Models the outcome of adding a recipe recipient: success carries the resulting sharing entry,
 * and every other case carries a message.
 */
package fr.sytavio.lifetrack.data.recipes

sealed interface RecipeRecipientResult {
    data class Added(val recipient: RecipeSharing) : RecipeRecipientResult
    data class NotFound(val message: String) : RecipeRecipientResult
    data class IsSelf(val message: String) : RecipeRecipientResult
    data class Failed(val message: String) : RecipeRecipientResult
}
