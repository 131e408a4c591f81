package fr.sytavio.lifetrack.data.training

import java.time.LocalDate

/**
 * Un programme d’entraînement : une période nommée et ses jours planifiés.
 *
 * Le bloc méthodologique vit aussi ici : [principle] décrit la démarche, [cautions] liste les points de vigilance, et
 * [sessionMinutes]/[sessionsPerWeek]/[minGapHours]/[requiredEquipment]/[initialPhase]/[progressionRules] en précisent
 * le cadre. [hasProgramText] ne signale le bloc méthodologique que s’il existe vraiment.
 */
data class TrainingPlan(
    val id: Long,
    val name: String,
    val startsOn: LocalDate,
    /** null = ouvert (sans date de fin connue). */
    val endsOn: LocalDate?,
    val notes: String?,
    val entries: List<TrainingPlanEntry>,
    val principle: String? = null,
    val cautions: List<String> = emptyList(),
    val sessionMinutes: Int? = null,
    val sessionsPerWeek: Int? = null,
    val minGapHours: Int? = null,
    val requiredEquipment: List<String> = emptyList(),
    val initialPhase: TrainingInitialPhase? = null,
    val progressionRules: TrainingProgressionRules? = null,
) {
    /** Vrai si le programme porte un principe, des précautions, une phase initiale ou des règles de progression. */
    val hasProgramText: Boolean
        get() = principle != null || cautions.isNotEmpty() || initialPhase != null || progressionRules != null

    /** Au moins un jour porte plus d’une séance. */
    val hasMultiSessionDays: Boolean get() = (0..6).any { entriesOn(it).size > 1 }

    /** Toutes les séances du jour, triées par position. */
    fun entriesOn(weekday: Int): List<TrainingPlanEntry> =
        entries.filter { it.weekday == weekday }.sortedBy { it.position }

    /** Première séance du jour (null si aucune séance ce jour-là). */
    fun sessionOn(weekday: Int): Long? = entriesOn(weekday).firstOrNull()?.sessionId

    /** Noms non vides des séances du jour, sans les espaces en bordure. */
    fun sessionNamesOn(weekday: Int): List<String> =
        entriesOn(weekday).mapNotNull { it.sessionName?.trim()?.takeIf(String::isNotEmpty) }

    /**
     * Both bounds are inclusive: a plan that starts or ends today is CURRENT, and a plan with
     * endsOn null is never PAST. For a plan from the 10th to the 20th, the 20th gives CURRENT and
     * the 21st gives PAST.
     */
    fun status(today: LocalDate): PlanStatus {
        // The start is tested first, so a plan that has not started yet is UPCOMING whatever its
        // end date.
        if (startsOn.isAfter(today)) return PlanStatus.UPCOMING
        if (endsOn != null && endsOn.isBefore(today)) return PlanStatus.PAST
        // This is reached exactly when covers(today) is true.
        return PlanStatus.CURRENT
    }

    /** Vrai si le jour tombe dans la période du programme. */
    fun covers(day: LocalDate): Boolean =
        !startsOn.isAfter(day) && (endsOn == null || !endsOn.isBefore(day))
}
