/*
 * Holds what the training history screen renders and computes its display values on every read.
 * Recorded days become Monday-based week rows, then per-week done counts and their maximum. Flags
 * choose between loading and error.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.ActivityDay
import fr.sytavio.lifetrack.data.training.ExerciseProgress
import fr.sytavio.lifetrack.data.training.TrainingActivity
import fr.sytavio.lifetrack.data.training.TrainingExercise
import java.time.LocalDate
import java.time.temporal.WeekFields
import java.util.Locale

data class TrainingHistoryUiState(
    val loading: Boolean = true,
    val period: TrainingPeriod = TrainingPeriod.MONTH,
    val from: LocalDate = LocalDate.of(1970, 1, 1),
    val to: LocalDate = LocalDate.of(1970, 1, 1),
    val activity: TrainingActivity? = null,
    val exercises: List<TrainingExercise> = emptyList(),
    val selectedExerciseId: Long? = null,
    val progress: ExerciseProgress? = null,
    val progressLoading: Boolean = false,
    val error: String? = null,
    val unavailable: Boolean = false,
) {
    /**
     * The spinner shows only while nothing has arrived: an activity, an error or the unavailable
     * flag each hides it.
     */
    val showsLoading: Boolean get() = loading && activity == null && error == null && !unavailable
    /**
     * An activity that is already loaded stays on screen even when an error is set.
     */
    val showsError: Boolean get() = error != null && activity == null
    // Days grouped into Monday-based weeks, each week padded to seven slots (null where no day is recorded).
    val weeks: List<List<ActivityDay?>>
        get() {
            val days = activity?.days.orEmpty().sortedBy { it.date }
            if (days.isEmpty()) return emptyList()
            // The French locale starts weeks on Monday, so a Wednesday and the following Sunday
            // both map to the Monday before them.
            val fields = WeekFields.of(Locale.FRANCE)
            val byWeek = days.groupBy { it.date.with(fields.dayOfWeek(), 1) }.toSortedMap()
            // Slot i holds the day dated Monday plus i, so seven slots run Monday to Sunday; if
            // two days share a date, the first one wins.
            return byWeek.map { (monday, rows) -> (0..6).map { i -> rows.firstOrNull { it.date == monday.plusDays(i.toLong()) } } }
        }
    /**
     * A slot counts only when done is true; empty slots count as zero.
     */
    val weeklyDone: List<Int> get() = weeks.map { it.count { day -> day?.done == true } }
    /**
     * This is 0 when there are no weeks.
     */
    val maxWeeklyDone: Int get() = weeklyDone.maxOrNull() ?: 0
    val selectedExercise: TrainingExercise? get() = exercises.firstOrNull { it.id == selectedExerciseId }
}
