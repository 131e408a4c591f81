package fr.sytavio.lifetrack.data.training

/** Une ligne d’exercice au sein d’une séance, avec sa cible par série (tous optionnels). */
data class TrainingSessionItem(
    val id: Long,
    val exerciseId: Long,
    val exerciseName: String,
    val position: Int,
    val targetSets: Int? = null,
    val targetReps: Int? = null,
    val targetWeightKg: Double? = null,
    val targetDurationMin: Int? = null,
    val targetDistanceKm: Double? = null,
    val notes: String? = null
)
