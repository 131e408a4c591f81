package fr.sytavio.lifetrack.data.training

/** Une série en cours de saisie. */
data class SetDraft(
    val sessionItemId: Long = 0,
    val reps: Int? = null,
    val durationS: Int? = null,
    val weightKg: Double? = null,
    val speedKmh: Double? = null,
    val repsOtherSide: Int? = null,
    val level: String? = null,
    val note: String? = null,
)
