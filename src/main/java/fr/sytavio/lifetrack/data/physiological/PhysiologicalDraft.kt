package fr.sytavio.lifetrack.data.physiological

import java.time.LocalDate

/**
 * Saisie du formulaire d'état physiologique.
 *
 * Les champs sans objet pour [kind] restent à null.
 */
data class PhysiologicalDraft(
    val kind: PhysiologicalStateKind,
    val startedOn: LocalDate? = null,
    val lastPeriodOn: LocalDate? = null,
    val dueDate: LocalDate? = null,
    val prePregnancyWeightKg: Double? = null,
    val childBirthdate: LocalDate? = null,
    val feedingMode: FeedingMode? = null,
    val expressedMilkMlPerDay: Int? = null,
    val note: String? = null,
) {
    /** Une grossesse exige au moins une des deux dates ; l'allaitement exige la date de naissance
     * de l'enfant et le mode d'alimentation. */
    val isComplete: Boolean
        get() = when (kind) {
            // Either date is enough for a pregnancy; startedOn, prePregnancyWeightKg and note are
            // never checked here.
            PhysiologicalStateKind.PREGNANCY -> lastPeriodOn != null || dueDate != null
            // Breastfeeding needs both fields, while expressedMilkMlPerDay stays optional.
            PhysiologicalStateKind.BREASTFEEDING -> childBirthdate != null && feedingMode != null
        }
}
