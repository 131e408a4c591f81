package fr.sytavio.lifetrack.data.goal

import java.time.LocalDate

/**
 * Formulaire de création d'objectif. Typé (LocalDate) jusqu'à la frontière
 * réseau ; [GoalCreateDto.of] émet le contrat wire.
 */
data class GoalDraft(
    val mode: GoalMode,
    val targetWeightKg: Double,
    val startWeightKg: Double? = null,
    val targetDate: LocalDate? = null,
    val weeklyRateKg: Double? = null, // kg/sem
    val note: String? = null,
) {
    /** Les cibles requises par le mode sont-elles renseignées ? */
    val isComplete: Boolean
        get() = when (mode) {
            // Only the field the mode needs is checked, and MAINTAIN and RECOMPOSITION need none.
            // With no else branch, any new GoalMode must be handled here.
            GoalMode.TARGET_DATE -> targetDate != null
            GoalMode.WEEKLY_RATE -> weeklyRateKg != null
            GoalMode.MAINTAIN, GoalMode.RECOMPOSITION -> true
        }
}
