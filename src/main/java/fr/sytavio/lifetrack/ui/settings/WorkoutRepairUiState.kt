package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.repair.RepairPeriod
import fr.sytavio.lifetrack.data.repair.RepairReport
import fr.sytavio.lifetrack.data.repair.SuspectWorkout

/** Modèle UI de l'outil de réparation des séances. */
data class WorkoutRepairUiState(
    val period: RepairPeriod = RepairPeriod.LAST_MONTH,
    val checking: Boolean = false,
    val repairing: Boolean = false,
    /** Séances suspectes de la dernière détection ; null tant qu'aucune détection menée. */
    val suspects: List<SuspectWorkout>? = null,
    val report: RepairReport? = null,
    val error: String? = null,
) {
    val busy: Boolean get() = checking || repairing

    /** Détection menée et aucune séance suspecte (rien à réparer). */
    val checkedAndClean: Boolean get() = suspects != null && suspects.isEmpty()

    val suspectCount: Int get() = suspects?.size ?: 0

    /**
     * Repair needs a finished detection that found suspects, with no check or repair running.
     * Before any detection, suspectCount is 0.
     */
    val canRepair: Boolean get() = !busy && suspectCount > 0
}
