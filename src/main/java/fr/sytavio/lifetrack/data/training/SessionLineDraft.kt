package fr.sytavio.lifetrack.data.training

/** Exercice à ajouter dans la séance. */
data class SessionLineDraft(
    val itemId: Long?,
    val exerciseId: Long,
    val exerciseName: String,
    val targetSets: Int? = null,
    val targetReps: Int? = null,
    val targetWeightKg: Double? = null,
    val targetDurationMin: Int? = null,
    val targetDistanceKm: Double? = null,
    val notes: String? = null,
)
