package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingItem

/**
 * Actions du module Entraînement, groupées dans un data holder. Chaque action est une no-op par
 * défaut ; [NoOp] rassemble ces valeurs par défaut.
 */
data class TrainingActions(
    val onToggle: (TrainingItem, Boolean) -> Unit = { _, _ -> },
    val onRetry: () -> Unit = {},
    val onOpenProgram: () -> Unit = {},
    val onStartLive: () -> Unit = {},
    val onDeclareSportTypes: (TrainingItem) -> Unit = {},
    val onOpenGuidance: (TrainingItem) -> Unit = {},
) {
    // One shared instance whose callbacks all ignore their arguments. Use it where no handler is
    // wired, as in previews.
    companion object {
        val NoOp = TrainingActions()
    }
}
