package fr.sytavio.lifetrack.data.training

/**
 * Une réalisation créée ([created]) ou mise à jour à la clôture d'une séance live ;
 * [sessionItemId] désigne l'item de séance d'où elle vient.
 */
data class LiveCompletion(
    val sessionItemId: Long,
    val exerciseId: Long,
    val exerciseName: String,
    val completionId: Long,
    val created: Boolean = true,
    val sets: Int? = null,
    val reps: Int? = null,
    val weightKg: Double? = null,
    val durationS: Int? = null,
    val volumeKg: Double? = null,
)
