package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.PlanStatus
import fr.sytavio.lifetrack.data.training.TrainingPlan
import java.time.LocalDate

/**
 * UI state for the Training hub: the plan list, with the current / upcoming / past
 * grouping computed against [today], plus the busy / notice / pending-delete feedback.
 */
data class TrainingProgramUiState(
    val loading: Boolean = true,
    val plans: List<TrainingPlan> = emptyList(),
    val today: LocalDate = LocalDate.of(1970, 1, 1),
    val error: String? = null,
    /** The plan source can't be used; suppresses the loading and empty views. */
    val unavailable: Boolean = false,
    val staleLabel: String? = null,
    /** True while a write is in flight. */
    val busy: Boolean = false,
    /** The plan awaiting delete confirmation. */
    val pendingDeletion: TrainingPlan? = null,
    /** The last write outcome, if any. */
    val notice: TrainingNotice? = null,
) {
    /**
     * Each access refilters against today; current and past list the latest start first.
     */
    val current: List<TrainingPlan> get() = plans.filter { it.status(today) == PlanStatus.CURRENT }.sortedByDescending { it.startsOn }
    val upcoming: List<TrainingPlan> get() = plans.filter { it.status(today) == PlanStatus.UPCOMING }.sortedBy { it.startsOn }
    val past: List<TrainingPlan> get() = plans.filter { it.status(today) == PlanStatus.PAST }.sortedByDescending { it.startsOn }

    /**
     * Only a first load with nothing to show gets the spinner, so a reload keeps the existing list
     * visible; an error or an unavailable source takes precedence.
     */
    val showsLoading get() = loading && plans.isEmpty() && error == null && !unavailable
    /**
     * An error with plans already loaded leaves the list on screen.
     */
    val showsError get() = error != null && plans.isEmpty()
    val isEmpty get() = !loading && plans.isEmpty() && error == null && !unavailable
}
