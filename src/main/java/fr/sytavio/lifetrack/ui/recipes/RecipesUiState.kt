package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeScope
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import java.time.Instant

/**
 * UI state for the Recipes screen. It holds the loaded recipes, the stale notice, and
 * every flow the screen drives — the open editor, the open detail, the usage sheet,
 * the sharing sheet, and the confirmations. Every field is immutable.
 */
data class RecipesUiState(
    val loading: Boolean = true,
    val recipes: List<Recipe> = emptyList(),
    val scope: RecipeScope = RecipeScope.ALL,
    val query: String = "",
    val error: String? = null,
    val staleLabel: String? = null,
    /** The open editor sheet, `null` when closed. */
    val editor: RecipeEditor? = null,
    /** The open detail sheet, `null` when closed. */
    val detail: Recipe? = null,
    val detailLoading: Boolean = false,
    /** The open recent-usage sheet, `null` when closed. */
    val usage: RecipeUsageSheet? = null,
    // --- sharing sheet ---
    val sharing: List<RecipeSharing> = emptyList(),
    val sharingLoading: Boolean = false,
    val recipientDraft: String = "",
    val addingRecipient: Boolean = false,
    /** An inline message in the sharing sheet, separate from [message]. */
    val recipientError: String? = null,
    // --- pending user decisions ---
    val pendingRecipientRemoval: PendingRecipientRemoval? = null,
    val pendingDeletion: PendingRecipeDeletion? = null,
    /** A one-off snackbar message. */
    val message: RecipeMessage? = null,
    /** Current time, used to render relative timestamps. */
    val now: Instant = Instant.EPOCH,
) {
    /**
     * Computed on each access, not cached. Mine and received split recipes by ownedByMe, so every
     * recipe lands in exactly one of them.
     */
    val mine: List<Recipe> get() = recipes.filter { it.ownedByMe }
    /**
     * Complement of mine; both keep the order of recipes.
     */
    val received: List<Recipe> get() = recipes.filter { !it.ownedByMe }
    /**
     * True only after loading ends without an error, so a failed or in-progress load never shows
     * the empty placeholder.
     */
    val isEmpty: Boolean get() = !loading && recipes.isEmpty() && error == null
}
