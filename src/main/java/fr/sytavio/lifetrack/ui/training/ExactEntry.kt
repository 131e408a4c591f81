package fr.sytavio.lifetrack.ui.training

/** The text being typed for one exact value. */
data class ExactEntry(
    val target: ExactTarget,
    val text: String,
)
