package fr.sytavio.lifetrack.data.physiological

import java.time.LocalDate

/** État physiologique courant. Les champs d'entrée servent à pré-remplir le formulaire d'édition. */
data class PhysiologicalState(
    val kind: PhysiologicalStateKind? = null,
    val startedOn: LocalDate? = null,
    val lastPeriodOn: LocalDate? = null,
    val dueDate: LocalDate? = null,
    val prePregnancyWeightKg: Double? = null,
    val childBirthdate: LocalDate? = null,
    val feedingMode: FeedingMode? = null,
    val expressedMilkMlPerDay: Int? = null,
    val note: String? = null,
    val gestationalWeeks: Int? = null,
    val childAgeMonths: Int? = null,
    val supplement: PhysiologicalSupplement = PhysiologicalSupplement(),
    val corridor: GainCorridor? = null,
    val deficitSuppressed: Boolean = false,
) {
    /** Un état est actif dès qu'un [kind] est défini. */
    val isActive: Boolean get() = kind != null
}
