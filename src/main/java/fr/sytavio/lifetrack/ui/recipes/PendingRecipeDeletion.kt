package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.Recipe

/**
 * A recipe deletion awaiting confirmation, with what the dialog reports
 * about the log entries linked to it.
 */
data class PendingRecipeDeletion(
    val recipe: Recipe,
    /** Whether the linked log entries are detached. */
    val detach: Boolean = false,
    /** Number of log entries linked to the recipe. */
    val linkedEntries: Int = 0,
    /** Whether the deletion is refused. */
    val blocked: Boolean = false,
    /** Message shown with the request, if any. */
    val message: String? = null,
)
