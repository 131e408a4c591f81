package fr.sytavio.lifetrack.ui.weight

import fr.sytavio.lifetrack.data.weight.ScheduleKind
import fr.sytavio.lifetrack.data.weight.TodayChecklist
import fr.sytavio.lifetrack.data.weight.TrackingSchedule
import fr.sytavio.lifetrack.data.weight.WeighIn
import java.time.LocalDate
import java.time.ZoneId

/**
 * Everything the weight screen renders.
 */
data class WeightUiState(
    val loading: Boolean = true,
    val history: List<WeighIn> = emptyList(),
    val schedules: List<TrackingSchedule> = emptyList(),
    val checklist: TodayChecklist = TodayChecklist(),
    val form: WeighInForm? = null,
    /**
     * The weigh-in the user asked to delete, awaiting confirmation.
     */
    val pendingDeletion: WeighIn? = null,
    val saving: Boolean = false,
    val error: String? = null,
    val formError: String? = null,
    val staleLabel: String? = null,
) {
    /**
     * The spinner shows only while there is no history and no error, so a reload over existing
     * history keeps the list visible.
     */
    val showsLoading: Boolean get() = loading && history.isEmpty() && error == null
    /**
     * An error replaces the screen only when there is no history to show.
     */
    val showsError: Boolean get() = error != null && history.isEmpty()

    /**
     * Null when no schedule has kind WEIGH_IN; if several do, the first one is used.
     */
    val weighInSchedule: TrackingSchedule? get() = schedules.firstOrNull { it.kind == ScheduleKind.WEIGH_IN }

    /**
     * Never null: falls back to a fresh TrackingSchedule of that kind when none is stored.
     */
    fun schedule(kind: ScheduleKind): TrackingSchedule =
        schedules.firstOrNull { it.kind == kind } ?: TrackingSchedule(kind)

    /**
     * The day's weight figure: a day-reference weigh-in of the day if there is one, otherwise the
     * latest weigh-in of the day.
     */
    fun todayWeighIn(
        today: LocalDate,
        zone: ZoneId,
    ): WeighIn? =
        history
            .filter { it.measuredAt.atZone(zone).toLocalDate() == today }
            .firstOrNull { it.comparison?.isDayReference == true }
            ?: history.filter { it.measuredAt.atZone(zone).toLocalDate() == today }.maxByOrNull { it.measuredAt }
}
