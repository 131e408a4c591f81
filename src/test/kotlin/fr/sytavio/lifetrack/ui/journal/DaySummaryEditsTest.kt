/*
 * Checks the local edits on DaySummary: removing, restoring and updating a journal entry, with the
 * meal groups and day totals worked out again each time. The fixture is a breakfast of bread and
 * jam plus an empty lunch, 300 kcal against a 2000 kcal budget.
 */
package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.journal.DaySummary
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.MacroTotals
import fr.sytavio.lifetrack.data.journal.MealGroup
import fr.sytavio.lifetrack.sync.food.Meal
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** The local day edits behind delete-with-undo, quick-log placeholders and entry edits. */
class DaySummaryEditsTest {
    private val bread = entry(1, "08:00", Meal.BREAKFAST, kcal = 200.0, protein = 7.0)
    /**
     * Jam carries no protein value, so the day's 7 g of protein comes from bread alone.
     */
    private val jam = entry(2, "08:05", Meal.BREAKFAST, kcal = 100.0, protein = null)
    private val day = DaySummary(
        date = LocalDate.of(2026, 8, 13),
        totals = MacroTotals(kcal = 300.0, proteinG = 7.0),
        budgetKcal = 2000.0,
        vsBudgetKcal = -1700.0,
        proteinGoalG = null,
        waterMl = 0,
        waterGoalMl = null,
        burnedKcal = null,
        steps = null,
        distanceM = null,
        activeMinutes = null,
        meals = listOf(
            MealGroup(Meal.BREAKFAST, 300.0, 7.0, 0.0, 0.0, listOf(bread, jam)),
            MealGroup(Meal.LUNCH, 0.0, 0.0, 0.0, 0.0, emptyList()),
        ),
        goal = null,
    )

    @Test
    fun removingThenRestoringAnEntryGivesBackTheSameDay() {
        // Taking bread away leaves jam's 100 kcal, so vsBudgetKcal becomes 100 − 2000 = −1900 and
        // protein falls from 7 to 0.
        val removed = day.withoutEntry(bread.id)
        assertEquals(100.0, removed.totals.kcal, 0.0)
        assertEquals(0.0, removed.totals.proteinG, 0.0)
        assertEquals(-1900.0, removed.vsBudgetKcal!!, 0.0)
        assertEquals(listOf(jam), removed.meals.first().entries)

        // Equality requires bread to go back in front of jam and the totals to be rebuilt to the
        // very same figures.
        assertEquals(day, removed.withEntry(bread))
    }

    @Test
    fun anEditedEntryMovesToItsNewMealWithItsNewFigures() {
        // Moving bread to lunch at 400 kcal leaves only jam at breakfast and gives lunch 400 kcal,
        // so the day totals 100 + 400 = 500.
        val moved = day.withUpdatedEntry(bread.copy(meal = Meal.LUNCH, kcal = 400.0))
        assertEquals(listOf(jam), moved.meals[0].entries)
        assertEquals(400.0, moved.meals[1].kcal, 0.0)
        assertEquals(500.0, moved.totals.kcal, 0.0)
    }

    @Test
    fun totalsNeverGoBelowZeroAndAnUnknownIdChangesNothing() {
        val oversized = entry(3, "09:00", Meal.BREAKFAST, kcal = 900.0, protein = 50.0)
        // The day still states 300 kcal and breakfast 7 g while the only entry holds 900 kcal and
        // 50 g, so removing it would go negative; both results are held at zero.
        val drained = day.copy(meals = listOf(day.meals[0].copy(entries = listOf(oversized)))).withoutEntry(3)
        assertEquals(0.0, drained.totals.kcal, 0.0)
        assertEquals(0.0, drained.meals[0].proteinG, 0.0)
        assertEquals(day, day.withoutEntry(99))
    }

    private fun entry(id: Long, time: String, meal: Meal, kcal: Double, protein: Double?) = JournalEntry(
        id = id,
        eatenAt = Instant.parse("2026-08-13T${time}:00Z"),
        meal = meal,
        name = "Aliment $id",
        brand = null,
        quantity = 100.0,
        unit = "g",
        kcal = kcal,
        proteinG = protein,
    )
}
