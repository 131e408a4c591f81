/*
 * Tests the journal day view against the stub server. It covers an entry logged through a recipe,
 * reading that day from cache while offline, moving, resizing and deleting the entry, and marking
 * a cheat day. It also checks that only today's BMR is written to the Health Connect sync store.
 * `journal` is a getter, so each test uses the repository built after its own reset, and `today`
 * is fixed when the test instance is created.
 */
package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.data.profile.ProfileDraft
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.data.recipes.RecipeDraft
import fr.sytavio.lifetrack.data.recipes.RecipeIngredientDraft
import fr.sytavio.lifetrack.data.recipes.RecipeLogRequest
import fr.sytavio.lifetrack.data.recipes.RecipeWriteResult
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.food.Meal
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JournalRepositoryTest : ServerTest() {
    private val journal get() = DataModule.journalRepository(context)
    private val today = LocalDate.now()

    /** A 200 g serving of a recipe logged at lunch, through the app's recipe log. */
    private suspend fun logServing() {
        val recipes = DataModule.recipeRepository(context)
        // 400 g of lentils at 120 kcal per 100 g makes a 480 kcal recipe. The log takes 200 g of
        // the 400 g batch, which is 240 kcal.
        val recipe = (recipes.create(RecipeDraft("Dahl", ingredients = listOf(RecipeIngredientDraft(name = "Lentilles", quantity = 400.0, kcal100 = 120.0)))) as RecipeWriteResult.Saved).recipe
        recipes.log(recipe.id, RecipeLogRequest(Meal.LUNCH, null, 1.0, 400.0, 200.0, dryRun = false, externalId = "dahl-1"))
    }

    /**
     * Flattens the entries of every meal into one list.
     */
    private fun DaySummary.entries() = meals.flatMap { it.entries }

    @Test
    fun theDayShowsItsEntryAndStaysReadableOffline() = runBlocking {
        logServing()
        val day = (journal.day(today) as DataResult.Success).value
        assertEquals(listOf("Dahl"), day.meals.first { it.meal == Meal.LUNCH }.entries.map { it.name })
        // 480 × 200 / 400 = 240, with a tolerance of 0.1.
        assertEquals(240.0, day.totals.kcal, 0.1)
        // cachedDay returns the same summary, so the fresh read filled the cache.
        assertEquals(day, journal.cachedDay(today))

        // With the server down, the read fails and the cached day is served with staleness set.
        // Only the entries are compared afterwards.
        server.stop()
        val offline = journal.day(today) as DataResult.Success
        assertNotNull(offline.staleness)
        assertEquals(day.entries(), offline.value.entries())
    }

    @Test
    fun anEntryIsMovedResizedAndDeleted() = runBlocking {
        logServing()
        val entry = (journal.day(today) as DataResult.Success).value.entries().single()

        // Resizes the entry from 200 to 100 and moves it to dinner, so the day total halves to
        // 120.
        val moved = (journal.updateEntry(entry, 100.0, Meal.DINNER, null) as DataResult.Success).value
        assertEquals(Meal.DINNER, moved.meal)
        assertEquals(100.0, moved.quantity, 0.0)
        assertEquals(120.0, (journal.day(today) as DataResult.Success).value.totals.kcal, 0.1)

        assertTrue(journal.deleteEntry(entry.id) is DataResult.Success)
        // Deleting the only entry leaves the day empty.
        assertTrue((journal.day(today) as DataResult.Success).value.isEmpty)
    }

    @Test
    fun aCheatDayIsMarkedAndUnmarked() = runBlocking {
        // The profile and a weight give the day a calorie range, which the cheatDay flag belongs
        // to.
        withProfile()
        val cheatDays = DataModule.cheatDayRepository(context)

        assertTrue(cheatDays.mark(today) is DataResult.Success)
        assertTrue((journal.day(today) as DataResult.Success).value.calorieRange!!.cheatDay)
        assertTrue(cheatDays.unmark(today) is DataResult.Success)
        assertFalse((journal.day(today) as DataResult.Success).value.calorieRange!!.cheatDay)
    }

    @Test
    fun onlyTodaysBasalMetabolismReachesHealthConnectSync() = runBlocking {
        withProfile()
        val store = SyncModule.healthLocalStore(context)
        // Reading today's day writes its BMR to the health store, and the store matches it.
        val before = (journal.day(today) as DataResult.Success).value.calorieRange!!.bmrKcal
        assertEquals(before, store.read().bmrKcalPerDay)

        // The new weight changes the BMR. Reading yesterday shows a different value but leaves the
        // store alone.
        DataModule.goalRepository(context).logWeight(95.0)
        val other = (journal.day(today.minusDays(1)) as DataResult.Success).value.calorieRange!!.bmrKcal
        assertTrue(other != before)
        assertEquals(before, store.read().bmrKcalPerDay)
        // Only reading today again stores the new value, which matches the one computed for
        // yesterday.
        journal.day(today)
        assertEquals(other, store.read().bmrKcalPerDay)
    }

    private suspend fun withProfile() {
        // A profile plus a logged weight of 80, so each day carries a calorie range with a BMR.
        DataModule.profileRepository(context).save(ProfileDraft(178.0, Sex.MALE, LocalDate.of(1990, 4, 7)))
        DataModule.goalRepository(context).logWeight(80.0)
    }
}
