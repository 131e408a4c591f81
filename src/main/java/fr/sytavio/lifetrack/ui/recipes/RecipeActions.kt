/*
 * Collects the Recipes screen's event handlers into one immutable value passed down instead of
 * dozens of separate lambda parameters. Each handler defaults to a lambda that does nothing, so a
 * caller sets only the handlers it needs by named argument and leaves the rest silent. The editor
 * and use-recipe handlers take a function from the current state to the next one rather than a
 * finished value, so the receiver applies the change to whatever state it holds. Recipe and
 * ingredient handlers identify their target by a Long id, a list index, or the whole object.
 */
package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeScope
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import fr.sytavio.lifetrack.ui.foods.PickedFood

/** Every user intent the Recipes screen can express. */
data class RecipeActions(
    // List + search + scope
    val onQueryChange: (String) -> Unit = {},
    val onScopeChange: (RecipeScope) -> Unit = {},
    val onRetry: () -> Unit = {},

    // Sharing-state resolution
    val onRetrySharing: () -> Unit = {},

    val onNewRecipe: () -> Unit = {},

    // List row → detail
    val onRecipeOpened: (Long) -> Unit = {},
    val onDetailDismissed: () -> Unit = {},

    // Detail
    val onEdit: (Recipe) -> Unit = {},
    val onCopy: (Long) -> Unit = {},
    val onDeleteRequested: (Recipe) -> Unit = {},
    val onDeleteDismissed: () -> Unit = {},
    val onDeleteConfirmed: () -> Unit = {},
    val onUseRecipe: (Recipe) -> Unit = {},
    val onOpenSharing: () -> Unit = {},

    // Editor
    val onEditorChange: ((RecipeEditor) -> RecipeEditor) -> Unit = {},
    val onEditorDismissed: () -> Unit = {},
    val onDraftDiscarded: () -> Unit = {},
    val onSave: () -> Unit = {},
    val onPickerOpened: (IngredientDoor) -> Unit = {},
    val onPickerDoorChanged: (IngredientDoor) -> Unit = {},
    val onPickerDismissed: () -> Unit = {},
    val onIngredientPicked: (PickedFood) -> Unit = {},
    val onIngredientRemoved: (Int) -> Unit = {},
    val onIngredientQuantityChange: (Int, String) -> Unit = { _, _ -> },

    // Use-recipe sheet
    val onUsageChange: ((RecipeUsageSheet) -> RecipeUsageSheet) -> Unit = {},
    val onUsageDismissed: () -> Unit = {},
    val onUsageSubmit: () -> Unit = {},
    val onScaleChosen: (Double) -> Unit = {},

    // Sharing manager
    val onAlwaysShareChange: (Long, Boolean) -> Unit = { _, _ -> },
    val onShareChange: (Long, Long, Boolean) -> Unit = { _, _, _ -> },
    val onRecipientDraftChange: (String) -> Unit = {},
    val onAddRecipient: () -> Unit = {},
    val onAddRecipientById: (Long) -> Unit = {},
    val onRemoveRecipientRequested: (RecipeSharing) -> Unit = {},
    val onRemoveRecipientDismissed: () -> Unit = {},
    val onRemoveRecipientConfirmed: () -> Unit = {},
) {
    // Shared instance with every handler left at its default, so any event sent to it is dropped;
    // because this is a data class, copy(onSave = …) derives a variant that changes only the named
    // handlers.
    companion object { val NoOp = RecipeActions() }
}
