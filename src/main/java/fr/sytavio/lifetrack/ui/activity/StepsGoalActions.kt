package fr.sytavio.lifetrack.ui.activity

/**
 * Les actions que l'éditeur de l'objectif de pas invoque : la saisie
 * (`onChange`) et les actes `onSave`, `onReset`, `onDismiss`.
 */
data class StepsGoalActions(
    val onChange: (String) -> Unit = {},
    val onSave: () -> Unit = {},
    val onReset: () -> Unit = {},
    val onDismiss: () -> Unit = {},
) {
    /**
     * Actes neutres — pour l'aperçu compose, où on n'observe pas les clics.
     */
    companion object {
        /**
         * Every callback keeps its empty default, so invoking any action here does nothing.
         */
        val NoOp = StepsGoalActions()
    }
}
