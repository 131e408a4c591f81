package fr.sytavio.lifetrack.data.training

/** Une séance (groupe d’exercices), avec ses cibles par exercice / série. */
data class TrainingSession(
    val id: Long,
    val name: String,
    val notes: String?,
    val archived: Boolean,
    val items: List<TrainingSessionItem>
)
