package fr.sytavio.lifetrack.data.training

/**
 * Phase initiale d'un plan d'entraînement.
 *
 * @property weeks nombre de semaines de la phase (null si non renseigné).
 * @property sets nombre de séries pendant la phase (null si non renseigné).
 * @property appliesToSessions séances concernées par la phase.
 * @property note consigne facultative.
 */
data class TrainingInitialPhase(
    val weeks: Int? = null,
    val sets: Int? = null,
    val appliesToSessions: List<String> = emptyList(),
    val note: String? = null,
)
