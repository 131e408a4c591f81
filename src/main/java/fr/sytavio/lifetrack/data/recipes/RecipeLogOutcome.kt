/*
 * A recipe log ends either in a computed response or a refusal carrying a message.
 */
package fr.sytavio.lifetrack.data.recipes

sealed interface RecipeLogOutcome {
  data class Computed(val response: RecipeLogResponse) : RecipeLogOutcome
  data class Refused(val message: String) : RecipeLogOutcome
}
