package fr.sytavio.lifetrack.ui.training

/** La saisie au chiffre exact en cours. */
data class LiveExactEntry(
    val target: LiveExactTarget,
    val text: String = "",
    val inEditor: Boolean = false,
)
