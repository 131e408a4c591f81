package fr.sytavio.lifetrack.ui.setup

import fr.sytavio.lifetrack.data.goal.GoalDraft
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.ui.targets.TargetNumbers
import java.time.LocalDate

/**
 * Formulaire de création de l'objectif.
 *
 * Les champs restent en `String` tels que saisis. Les poids se lisent avec
 * [TargetNumbers.parse], le rythme hebdomadaire avec [SignedNumbers.parse] et la date
 * avec [BirthdateInput.parse].
 *
 * Le poids courant n'est demandé que si aucun n'a encore été enregistré.
 */
data class GoalFormState(
    val mode: GoalMode? = null,
    val currentWeight: String = "",
    val targetWeight: String = "",
    val weeklyRate: String = "",
    val targetDate: String = "",
    /** Enregistrer le poids courant comme pesée. */
    val recordWeighIn: Boolean = true,
    /** Un poids a déjà été enregistré : ne pas le redemander. */
    val hasStoredWeight: Boolean = false,
) {
    val parsedCurrent: Double? get() = TargetNumbers.parse(currentWeight)
    val parsedTarget: Double? get() = TargetNumbers.parse(targetWeight)
    val parsedRate: Double? get() = SignedNumbers.parse(weeklyRate)
    val parsedDate: LocalDate? get() = BirthdateInput.parse(targetDate)

    /** L'utilisateur a écrit quelque chose que [BirthdateInput] ne sait pas lire. */
    val hasUnreadableDate: Boolean get() = targetDate.isNotBlank() && parsedDate == null

    /**
     * Le poids à viser. En maintien, le laisser vide veut dire « rester où je suis » :
     * le poids courant sert alors de cible.
     */
    val effectiveTarget: Double?
        get() = when (mode) {
            // An unreadable target also falls back to the current weight. For example, current
            // "72" with target "abc" gives 72.0.
            GoalMode.MAINTAIN -> parsedTarget ?: parsedCurrent
            else -> parsedTarget
        }

    val needsWeight: Boolean get() = !hasStoredWeight

    /** Tout ce que le mode choisi exige est saisi et lisible. */
    val isComplete: Boolean
        get() = mode != null &&
            (!needsWeight || parsedCurrent != null) &&
            effectiveTarget != null &&
            when (mode) {
                // There is no else branch, so a new GoalMode value will not compile until it is
                // listed here.
                GoalMode.WEEKLY_RATE -> parsedRate != null
                GoalMode.TARGET_DATE -> parsedDate != null
                GoalMode.MAINTAIN, GoalMode.RECOMPOSITION -> true
            }

    /** Brouillon de l'objectif, ou null si le mode ou la cible manque. */
    fun toDraft(): GoalDraft? {
        val selected = mode ?: return null
        val target = effectiveTarget ?: return null
        // isComplete is not checked here, so the rate or date can be null in its own mode. Values
        // typed for another mode are dropped. The current weight is passed even when a stored
        // weight exists.
        return GoalDraft(
            mode = selected,
            targetWeightKg = target,
            startWeightKg = parsedCurrent,
            targetDate = if (selected == GoalMode.TARGET_DATE) parsedDate else null,
            weeklyRateKg = if (selected == GoalMode.WEEKLY_RATE) parsedRate else null,
        )
    }

    /**
     * Le poids à enregistrer comme pesée, ou null si on n'enregistre rien. Un poids déjà
     * enregistré n'est pas repesé.
     */
    fun weighInKg(): Double? = if (recordWeighIn && needsWeight) parsedCurrent else null
}
