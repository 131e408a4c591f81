package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.recipes.RecipeWriteResult
import kotlinx.coroutines.flow.update

/**
 * Creates or updates the recipe the [editor] describes. On success the scratch draft is
 * cleared, the sheet closes and the list reloads; on refusal the editor stays open with
 * the error.
 */
internal class RecipeSave(private val editor: RecipeEditor, private val viewModel: RecipesViewModel) {
    suspend fun run() {
        val draft = editor.toDraft()
        val id = editor.recipeId
        // A null recipeId marks a new recipe, so it is created; otherwise the existing one is
        // updated.
        val result = if (id != null) {
            viewModel.repository.update(id, draft)
        } else {
            viewModel.repository.create(draft)
        }
        when (result) {
            is RecipeWriteResult.Refused ->
                viewModel.mutable.update { it.copy(error = result.message, editor = it.editor?.copy(saving = false)) }
            is RecipeWriteResult.Saved -> {
                // The scratch draft is cleared only here, so a refused save keeps it for another
                // try.
                viewModel.drafts.clear()
                viewModel.mutable.update {
                    it.copy(
                        editor = null,
                        detail = result.recipe,
                        message = viewModel.message(R.string.recipes_saved),
                    )
                }
                viewModel.load()
            }
        }
    }
}
