package fr.sytavio.lifetrack.data.training

/** Une séance planifiée à un jour donné d’un programme d’entraînement. */
data class TrainingPlanEntry(
    val id: Long,
    val weekday: Int,
    val sessionId: Long,
    /** Nom de la séance, s’il est connu. */
    val sessionName: String?,
    /** Ordre de la séance dans la journée. */
    val position: Int,
    /** Vrai si le jour a été déclaré explicitement. */
    val weekdayDeclared: Boolean = false,
)
