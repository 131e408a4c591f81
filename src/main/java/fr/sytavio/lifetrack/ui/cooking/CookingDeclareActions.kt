package fr.sytavio.lifetrack.ui.cooking

/**
 * Actions du tiroir cuisson.
 */
data class CookingDeclareActions(
    /** Pousse l'état choisi au brouillon. */
    val onStateChange: (CookingForm.SheetState) -> Unit = {},
    /** Bascule mesures ⇄ ratio. */
    val onModeToggle: () -> Unit = {},
    val onRawChange: (String) -> Unit = {},
    val onCookedChange: (String) -> Unit = {},
    val onRatioChange: (String) -> Unit = {},
    val onSave: () -> Unit = {},
    val onClear: () -> Unit = {},
    /** Referme le tiroir. */
    val onDismiss: () -> Unit = {},
) {
    /** Actions vides. */
    companion object {
        /**
         * Every callback defaults to an empty lambda, so NoOp ignores all input.
         */
        val NoOp = CookingDeclareActions()
    }
}
