/*
 * Bundles the callbacks of the nutrition targets screen into one value, and each callback defaults
 * to doing nothing.
 */
package fr.sytavio.lifetrack.ui.targets

import fr.sytavio.lifetrack.data.targets.NutritionTarget

data class NutritionTargetsActions(
    val onRetry: () -> Unit = {},
    val onModeChange: (NutritionTarget, Boolean) -> Unit = { _, _ -> },
    val onDraftChange: (NutritionTarget, String) -> Unit = { _, _ -> },
    val onBackToAutomatic: (NutritionTarget) -> Unit = {},
    val onCalculate: () -> Unit = {},
    val onSave: () -> Unit = {},
    val onDiscard: () -> Unit = {}
) {
    companion object {
        /**
         * Shared instance whose callbacks all ignore their arguments.
         */
        val NoOp = NutritionTargetsActions()
    }
}
