package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.journal.EntryMacro
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal

/**
 * Everything the journal screen can do, in one place.
 */
data class JournalActions(
    val onPreviousDay: () -> Unit = {},
    val onNextDay: () -> Unit = {},
    val onReturnToToday: () -> Unit = {},
    val onRefresh: () -> Unit = {},
    val onRetry: () -> Unit = {},
    val onAddFood: (Meal?) -> Unit = {},
    val onOpenEntry: (JournalEntry) -> Unit = {},
    val onDeleteEntry: (JournalEntry) -> Unit = {},
    val onQuickLogFrequent: (FrequentFood) -> Unit = {},
    val onToggleMeal: (Meal) -> Unit = {},
    val onEditQuantityChange: (Double) -> Unit = {},
    val onEditQuantityTap: () -> Unit = {},
    val onEditQuantityTyped: (String) -> Unit = {},
    val onEditQuantityCommit: () -> Unit = {},
    val onEditMealChange: (Meal) -> Unit = {},
    val onEditPortionChange: (FoodPortion?) -> Unit = {},
    val onEditMacroTyped: (EntryMacro, String) -> Unit = { _, _ -> },
    val onEditSave: () -> Unit = {},
    val onEditDismiss: () -> Unit = {},
    val onUndo: () -> Unit = {},
    val onMessageShown: () -> Unit = {},
    val onMarkCheatDay: () -> Unit = {},
    val onRemoveCheatDay: () -> Unit = {},
)
