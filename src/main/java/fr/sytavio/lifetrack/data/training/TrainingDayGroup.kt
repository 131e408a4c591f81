package fr.sytavio.lifetrack.data.training

/** Groupe d'exos d'une journée : une séance réelle ou le groupe libre (sans session). */
data class TrainingDayGroup(
    val session: TrainingDaySession?,
    val items: List<TrainingItem>,
) { val doneCount: Int get() = items.count { it.done } }
