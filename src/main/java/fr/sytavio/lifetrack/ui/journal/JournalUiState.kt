package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.activity.Workout
import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.MacroTotals
import fr.sytavio.lifetrack.data.journal.MealGroup
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.sync.food.FrequentFood
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.theme.Macro
import java.time.LocalDate

/**
 * Journal screen state; the flags below are derived from the fields on each read, never stored.
 */
data class JournalUiState(
    /** Day shown. */
    val date: LocalDate,
    val today: LocalDate,
    /** A fetch is in flight. */
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val busy: Boolean = false,
    val day: DaySummary? = null,
    /** Why a fetch failed; shown only when there's no day to show. */
    val failure: String? = null,
    /** How old the shown numbers are; null while fresh. */
    val staleLabel: String? = null,
    /** Recently-used foods. */
    val frequents: List<FrequentFood> = emptyList(),
    /** Workouts of the shown day. */
    val workouts: List<Workout> = emptyList(),
    /** Entry open for editing, null when no editor is up. */
    val editing: EntryEdit? = null,
    /** Meal sections collapsed by the user. Everything is expanded by default. */
    val collapsedMeals: Set<Meal> = emptySet(),
    val message: JournalMessage? = null,
    val cheatDayPending: Boolean = false,
) {
    /** A meal section's open/closed state. Default is open, so only set entries
     *  matter. */
    fun isCollapsed(meal: Meal): Boolean = meal in collapsedMeals
    /**
     * Forward navigation stops at today; when date is already after today this is false too.
     */
    val canGoForward: Boolean get() = date.isBefore(today)
    val isToday: Boolean get() = date == today
    /**
     * The spinner shows only before any day is loaded, so a reload over a shown day keeps its
     * numbers on screen.
     */
    val showsLoading: Boolean get() = loading && day == null
    /**
     * A failure is ignored while a day is loaded, so a failed refresh leaves the last numbers
     * visible.
     */
    val showsError: Boolean get() = day == null && failure != null
    /**
     * Null while nothing is loaded, so a missing day never counts as empty.
     */
    val showsEmptyDay: Boolean get() = day != null && day.isEmpty

    /** Is a daily calorie budget above 0 known? */
    val hasBudget: Boolean get() = (day?.budgetKcal ?: 0.0) > 0

    /** Nothing can be logged on future days. */
    val canLog: Boolean get() = !date.isAfter(today)

    /** No workouts, and no burn, steps or distance for the day. */
    val hasNoActivity: Boolean get() = workouts.isEmpty() &&
        day?.burnedKcal == null && day?.steps == null && day?.distanceM == null

    /** The calorie budget was set by hand. */
    val budgetIsManual: Boolean get() = day?.isManual(NutritionTarget.CALORIES) == true

    /** Is this day a cheat day? */
    val isCheatDay: Boolean get() = day?.calorieRange?.cheatDay == true

    /** A loaded day can be marked a cheat day unless it already is one or lies
     *  in the future. */
    val canMarkCheatDay: Boolean
        get() = day != null &&
            !isCheatDay &&
            !date.isAfter(today)

    /** Cheat days declared by a schedule can't be removed here. */
    val canRemoveCheatDay: Boolean
        get() = isCheatDay && day?.calorieRange?.cheatDaySource != CHEAT_DAY_FROM_SCHEDULE

    /** A cheat day declared by a schedule. */
    val cheatDayFromSchedule: Boolean
        get() = isCheatDay && day?.calorieRange?.cheatDaySource == CHEAT_DAY_FROM_SCHEDULE

    val macroRows: List<MacroRow>
        get() {
            // With no day loaded every total is zero, every goal falls back to 0.0 and no row is
            // manual.
            val totals = day?.totals ?: MacroTotals()
            // Rows always come in this order: fat, protein, carbs, fiber.
            return listOf(
                MacroRow(Macro.FAT, totals.fatG, day?.fatGoalG ?: 0.0, isManual(NutritionTarget.FAT)),
                MacroRow(Macro.PROTEIN, totals.proteinG, day?.proteinGoalG ?: 0.0, isManual(NutritionTarget.PROTEIN)),
                MacroRow(Macro.CARBS, totals.carbsG, day?.carbsGoalG ?: 0.0, isManual(NutritionTarget.CARBS)),
                MacroRow(Macro.FIBER, totals.fiberG, day?.fiberGoalG ?: 0.0, isManual(NutritionTarget.FIBER)),
            )
        }

    /**
     * A missing day counts as not manual.
     */
    private fun isManual(target: NutritionTarget): Boolean = day?.isManual(target) == true

    /** Distinct non-blank attributions of the entries in expanded meals. */
    val visibleAttributions: List<String>
        get() = (day?.meals ?: emptyList())
            .filter { !isCollapsed(it.meal) }
            .flatMap { it.entries }
            .mapNotNull { it.attribution?.takeIf(String::isNotBlank) }
            .distinct()
}

/** Sentinel value: the cheat day is taken from the schedule. */
const val CHEAT_DAY_FROM_SCHEDULE = "schedule"

/**
 * Incremental recompute of a [DaySummary] after removing one journal entry.
 * Returns the summary unchanged when no entry has [entryId]; the budget
 * delta is re-derived from the corrected totals.
 */
internal fun DaySummary.withoutEntry(entryId: Long): DaySummary {
    // Only the first entry with this id is subtracted.
    val removed = meals.firstNotNullOfOrNull { group -> group.entries.firstOrNull { it.id == entryId } }
        ?: return this
    // Each total is clamped at zero, so removing 500 kcal from a 300 kcal total gives 0, not -200.
    val newTotals = totals.shiftedBy(removed, -1.0)
    val newMeals = meals.map { group ->
        if (group.meal != removed.meal) {
            group
        } else {
            val shifted = group.shiftedBy(removed, -1.0)
            shifted.copy(entries = group.entries.filterNot { it.id == entryId })
        }
    }
    // The totals changed, so the delta is derived again instead of keeping the copied value.
    return copy(totals = newTotals, meals = newMeals).withRecomputedBudgetDelta()
}

/** Incremental recompute after adding [entry]; an entry with the same id
 *  already present is removed first. Entries stay sorted by eaten time. */
internal fun DaySummary.withEntry(entry: JournalEntry): DaySummary {
    // Dropping an entry with the same id first keeps its macros from being counted twice when it
    // is added again.
    val base = if (meals.any { group -> group.entries.any { it.id == entry.id } }) {
        withoutEntry(entry.id)
    } else {
        this
    }
    val newTotals = base.totals.shiftedBy(entry, 1.0)
    // Day totals grow even when no group has this entry's meal. In that case no group lists the
    // entry.
    val newMeals = base.meals.map { group ->
        if (group.meal != entry.meal) {
            group
        } else {
            val shifted = group.shiftedBy(entry, 1.0)
            shifted.copy(
                entries = (group.entries + entry).sortedBy(JournalEntry::eatenAt),
            )
        }
    }
    return base.copy(totals = newTotals, meals = newMeals).withRecomputedBudgetDelta()
}

/**
 * Incremental recompute after an in-place edit: [entry] has the same id
 * as the entry it replaces. Remove the old entry's contribution, then add
 * the new one's.
 */
internal fun DaySummary.withUpdatedEntry(entry: JournalEntry): DaySummary =
    withoutEntry(entry.id).withEntry(entry)

private fun DaySummary.withRecomputedBudgetDelta(): DaySummary {
    val budget = budgetKcal
    // Positive means over budget: 2300 kcal eaten against a 2000 kcal budget gives 300. No budget
    // gives a null delta.
    return copy(vsBudgetKcal = if (budget != null) totals.kcal - budget else null)
}

private fun MacroTotals.shiftedBy(entry: JournalEntry, sign: Double) = MacroTotals(
    kcal = shift(kcal, entry.kcal, sign),
    proteinG = shift(proteinG, entry.proteinG, sign),
    carbsG = shift(carbsG, entry.carbsG, sign),
    fatG = shift(fatG, entry.fatG, sign),
    fiberG = shift(fiberG, entry.fiberG, sign),
)

private fun MealGroup.shiftedBy(entry: JournalEntry, sign: Double) = copy(
    kcal = shift(kcal, entry.kcal, sign),
    proteinG = shift(proteinG, entry.proteinG, sign),
    carbsG = shift(carbsG, entry.carbsG, sign),
    fatG = shift(fatG, entry.fatG, sign),
)

// Null deltas contribute nothing; the result never goes below zero.
private fun shift(total: Double, delta: Double?, sign: Double): Double =
    (total + sign * (delta ?: 0.0)).coerceAtLeast(0.0)

/** Whether two quantities are equal to within 0.05. */
internal fun sameQuantity(a: Double, b: Double): Boolean =
    kotlin.math.abs(a - b) < 0.05
