package fr.sytavio.lifetrack.data.training

/**
 * Valeurs réalisées saisies avec une complétion ; chaque champ est optionnel.
 */
data class CompletionValues(
    val sets: Int? = null,
    val reps: Int? = null,
    val weightKg: Double? = null,
    val durationMin: Int? = null,
    val distanceKm: Double? = null,
    val note: String? = null,
)
