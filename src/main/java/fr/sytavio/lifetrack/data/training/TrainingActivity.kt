package fr.sytavio.lifetrack.data.training

/**
 * Activité d'entraînement agrégée sur une période : jours et éléments prévus
 * et faits, avec le détail par jour.
 */
data class TrainingActivity(
    val question: String = "",
    val source: String = "",
    val plannedDays: Int = 0,
    val doneDays: Int = 0,
    val unplannedDays: Int = 0,
    val sessionsDone: Int = 0,
    val plannedItems: Int = 0,
    val doneItems: Int = 0,
    val donePlannedItems: Int = 0,
    val days: List<ActivityDay> = emptyList(),
)
