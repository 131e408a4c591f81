package fr.sytavio.lifetrack.data.training

/**
 * État pré-rempli d'un set. Tous les champs sont OPTIONNELS.
 */
data class LivePrefill(
    val weightKg: Double? = null,
    val reps: Int? = null,
    val durationS: Int? = null,
    val speedKmh: Double? = null,
    val level: String? = null,
    val source: String? = null,
    val label: String? = null,
)
