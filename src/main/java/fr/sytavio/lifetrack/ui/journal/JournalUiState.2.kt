package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.MacroTotals
import fr.sytavio.lifetrack.data.journal.MealGroup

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
    return copy(budgetDeltaKcal = if (budget != null) totals.kcal - budget else null)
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
