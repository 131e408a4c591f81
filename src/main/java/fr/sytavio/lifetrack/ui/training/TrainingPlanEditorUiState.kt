package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingPlan
import fr.sytavio.lifetrack.data.training.TrainingSession
import java.time.LocalDate

/** The editor's observable state. */
data class TrainingPlanEditorUiState(
    /** True while the screen is loading. */
    val loading: Boolean = true,
    /** True when creating a new plan; false when editing an existing one. */
    val isNew: Boolean = true,
    val name: String = "",
    val startsOn: LocalDate = LocalDate.of(1970, 1, 1),
    val endsOn: LocalDate? = null,
    val notes: String = "",
    /** Weekday 1–7 → assigned session id. */
    val sessionsByWeekday: Map<Int, Long> = emptyMap(),
    /** When true, the week grid is shown read-only. */
    val weekIsReadOnly: Boolean = false,
    /** Display-only week rows: weekday 1–7 → the session names shown for that
     *  day. Empty when not provided. */
    val weekAsRead: Map<Int, List<String>> = emptyMap(),
    /** The session catalogue. */
    val catalogue: List<TrainingSession> = emptyList(),
    /** All plans — the supersede candidate is picked among them. */
    val plans: List<TrainingPlan> = emptyList(),
    /** Whether the supersede option is selected. */
    val supersede: Boolean = false,
    /** Weekday whose picker is open, when any (1–7). */
    val pickerWeekday: Int? = null,
    val saving: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
    val unavailable: Boolean = false,
    /** Drive the blocking validation messages. */
    val showsNameError: Boolean = false,
    val showsDateError: Boolean = false,
    val notice: TrainingNotice? = null,
) {
    /** True while loading, unless an error or the unavailable state is shown. */
    val showsLoading: Boolean get() = loading && error == null && !unavailable

    /** True once loading has finished and the catalogue is empty. */
    val hasNoSessions: Boolean get() = !loading && catalogue.isEmpty()

    /** The catalogue name of a session; null when no session has this id. */
    fun sessionName(sessionId: Long): String? =
        catalogue.firstOrNull { it.id == sessionId }?.name

    /** The supersede candidate at startsOn. */
    val supersedeCandidate: TrainingPlan?
        get() = supersedeCandidateAt(startsOn)

    /** Among the plans started before [day] and not ended before it, the one
     *  starting latest; null when there is none. */
    internal fun supersedeCandidateAt(day: LocalDate): TrainingPlan? =
        plans
            .filter { it.startsOn < day && (it.endsOn == null || it.endsOn >= day) }
            .maxWithOrNull(compareBy { it.startsOn })

    /** The supersede toggle renders only for a new plan with a candidate. */
    val showsSupersede: Boolean get() = isNew && supersedeCandidate != null
}
