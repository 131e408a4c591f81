/*
 * Groups the sheet's callbacks in one data class. Every parameter defaults to an empty lambda, so
 * callers pass only the handlers they need.
 */
package fr.sytavio.lifetrack.ui.measure

/** Actions fournies à la fiche [MeasureSheetContent]. */
data class MeasureActions(
    val onNameChange: (String) -> Unit = {},
    val onModeToggle: () -> Unit = {},
    val onCountChange: (String) -> Unit = {},
    val onTotalChange: (String) -> Unit = {},
    val onWeightChange: (String) -> Unit = {},
    val onSave: () -> Unit = {},
    val onRemove: (Long) -> Unit = {},
    val onDismiss: () -> Unit = {},
) {
    companion object {
        /**
         * Keeps every default, so each action does nothing.
         */
        val NoOp = MeasureActions()
    }
}
