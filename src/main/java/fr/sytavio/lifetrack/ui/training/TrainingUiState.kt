package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.TrainingDay
import fr.sytavio.lifetrack.data.training.TrainingDayGroup
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.data.training.TrainingExtraCompletion
import fr.sytavio.lifetrack.data.training.TrainingItem

import java.time.Instant
import java.time.LocalDate

/**
 * UI state for the training screen.
 *
 * [busyItems] holds the ids of items that are busy so a row can disable itself. The form
 * sheets ([editing], [declaring]) each carry their own form object (null ⇒ hidden).
 */
data class TrainingUiState(
    val loading: Boolean = true,
    val day: TrainingDay? = null,
    val date: LocalDate = EPOCH_DAY,
    val error: String? = null,
    val unavailable: Boolean = false,
    val staleLabel: String? = null,
    val busyItems: Set<Long> = emptySet(),
    val notice: TrainingNotice? = null,
    val now: Instant = Instant.EPOCH,
    val today: LocalDate = EPOCH_DAY,
    val dateMismatch: LocalDate? = null,
    val ruleExpanded: Boolean = false,
    val replaying: Boolean = false,
    val replaySkipped: List<String> = emptyList(),
    val editing: CompletionForm? = null,
    val declaring: SportTypesForm? = null,
    /** Exercises by id. Read via [exerciseOf] / [pictoOf] / [hasGuidance]. */
    val exercises: Map<Long, TrainingExercise> = emptyMap(),
    /** The exercise-guidance sheet for one item; null ⇒ hidden. */
    val guidance: GuidanceSheet? = null,
) {
    /** The day's items, or empty when no day is loaded. */
    val items: List<TrainingItem> get() = day?.items ?: emptyList()

    /** The exercise for an item, once fetched. */
    fun exerciseOf(item: TrainingItem): TrainingExercise? = exercises[item.exerciseId]

    /** The glyph to draw for an item, from its exercise. */
    fun pictoOf(item: TrainingItem): String? = exerciseOf(item)?.effectivePicto

    /** Whether an item has guidance worth showing a hint for. */
    fun hasGuidance(item: TrainingItem): Boolean =
        exerciseOf(item)?.let { it.hasGuidance || it.muscles.isNotEmpty() } == true

    /** The day's items as grouped sessions, each heading a session when a day has several. */
    val groups: List<TrainingDayGroup> get() = day?.grouped ?: emptyList()

    /** Whether the day spans several sessions, so headings are shown. */
    val showsSessionHeadings: Boolean get() = groups.size > 1

    /** Items that can't auto-tick. */
    val itemsWithoutSportType: List<TrainingItem> get() = items.filter { it.cannotAutoTick }

    /** Loading spinner: fetching with nothing to show yet. */
    val showsLoading: Boolean get() = loading && day == null && error == null && !unavailable

    /** A fetch error with no cached day to fall back on. */
    val showsError: Boolean get() = error != null && day == null && !unavailable

    /** A rest/off day: marked rest with no items (distinct from "no plan yet"). */
    val isRestDay: Boolean get() = day?.restDay == true && items.isEmpty()

    /** No plan scheduled for the day (not rest, not planned). */
    val hasNoPlan: Boolean get() = day != null && !day.restDay && items.isEmpty() && day.planName == null

    /**
     * Taken from the loaded day rather than counted from items here; 0 when no day is loaded.
     */
    val doneCount: Int get() = day?.doneCount ?: 0

    /**
     * Counts only the planned items, so extras never add to it. This is 0 with no day loaded or on
     * a rest day.
     */
    val total: Int get() = items.size

    /**
     * False while no day is loaded. It reads the day's own flag rather than comparing doneCount
     * with total, so the two can differ.
     */
    val isComplete: Boolean get() = day?.isComplete == true

    /**
     * Busy state is keyed by item id, so items sharing an id are disabled together.
     */
    fun isBusy(item: TrainingItem): Boolean = item.id in busyItems

    /** Whether the day-nav forward arrow is enabled: only for days before [today]. */
    val canGoForward: Boolean get() = date.isBefore(today)

    /** Whether the shown day is today. */
    val isToday: Boolean get() = date == today

    /** A date mismatch is pending, so ticks are frozen. */
    val ticksFrozen: Boolean get() = dateMismatch != null

    /** Ad-hoc completions logged on the day. */
    val extras: List<TrainingExtraCompletion> get() = day?.extras ?: emptyList()

    /** The day's auto-tick rule, if any. */
    val autoTickRule: String? get() = day?.autoTickRule

    /** Whether there is anything to expand — items or an upcoming preview. */
    val hasDetail: Boolean get() = items.isNotEmpty() || day?.upcoming?.isNotEmpty() == true
}
