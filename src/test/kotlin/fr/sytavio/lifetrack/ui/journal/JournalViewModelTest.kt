/*
 * Runs the journal view model against a stub server, which is started before each test and stopped
 * after it. Most tests first log 40 g of the catalogue food for lunch through the foods
 * repository. They then build the model, wait for the day and drive it through its handlers:
 * paging days, quick logging, editing, deleting with undo, cheat days and an offline refresh.
 * State is awaited until a predicate holds, or read directly where the handler's effect is
 * expected at once.
 */
package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodLogResult
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.ProductLookup
import fr.sytavio.lifetrack.ui.StubSession
import fr.sytavio.lifetrack.ui.awaitState
import fr.sytavio.lifetrack.ui.build
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JournalViewModelTest {
    private lateinit var server: LifeTrackStubServer
    private val context get() = StubSession.context

    @Before
    fun start() {
        server = StubSession.start()
        // The 539 kcal per 100 g set here is the basis of the kcal checks below.
        server.addFood("3017624010701", "Nutella", kcal100 = 539.0, protein100 = 6.3, carbs100 = 57.5, fat100 = 30.9)
    }

    @After
    fun stop() = server.stop()

    /** Logs 40 g of the catalogue food for lunch today, the way the foods screen does. */
    private fun logLunch() = runBlocking {
        val foods = DataModule.foodsRepository(context)
        val product = (foods.productByBarcode("3017624010701") as ProductLookup.Found).product
        val result = foods.log(FoodLogRequest("key-lunch", Instant.now(), Meal.LUNCH, product, 40.0))
        // The check fails the test during setup unless the log came back as sent.
        check(result is FoodLogResult.Sent) { "not sent: $result" }
    }

    private fun viewModel() = JournalViewModel.factory(context).build<JournalViewModel>()

    private fun JournalUiState.entries() = day?.meals.orEmpty().flatMap { it.entries }

    @Test
    fun theDayPagesBackAndForthButNeverPastToday() {
        logLunch()
        val vm = viewModel()
        val today = LocalDate.now()
        val loaded = vm.state.awaitState { it.day != null }
        // 40 g at 539 kcal per 100 g is 215.6 kcal, within 0.5 of 216.
        assertEquals(216.0, loaded.day!!.totals.kcal, 0.5)

        // Today is the newest day allowed, so moving forward leaves the date unchanged.
        vm.onNextDay()
        assertEquals(today, vm.state.value.date)
        vm.onPreviousDay()
        val yesterday = vm.state.awaitState { it.date == today.minusDays(1) && it.day != null }
        assertTrue(yesterday.canGoForward)
        assertTrue(yesterday.day!!.isEmpty)
        vm.onReturnToToday()
        assertEquals(1, vm.state.awaitState { it.isToday && it.day != null }.entries().size)
    }

    @Test
    fun aQuickLoggedFrequentFoodIsAddedThenUndone() {
        logLunch()
        val vm = viewModel()
        val frequent = vm.state.awaitState { it.frequents.isNotEmpty() && it.day != null }.frequents.first()

        vm.onQuickLogFrequent(frequent)
        // The provisional entry gives way to the server's once the day reloads.
        vm.state.awaitState { s -> s.message?.undoable == true && s.entries().size == 2 && s.entries().all { it.id > 0 } }

        vm.onUndo()
        vm.state.awaitState { it.message?.textRes == fr.sytavio.lifetrack.R.string.journal_log_undone && it.entries().size == 1 }
        // Reading the day from the repository checks that the undo holds beyond the view model's
        // state.
        assertEquals(1, runBlocking { DataModule.journalRepository(context).day(LocalDate.now()) }.let {
            (it as fr.sytavio.lifetrack.data.DataResult.Success).value.entryCount
        })
    }

    @Test
    fun anEditedEntryMovesMealAndTakesItsNewQuantity() {
        logLunch()
        val vm = viewModel()
        val entry = vm.state.awaitState { it.day != null }.entries().single()

        vm.onOpenEntry(entry)
        vm.onEditQuantityTap()
        vm.onEditQuantityTyped("80")
        vm.onEditMealChange(Meal.DINNER)
        vm.onEditSave()

        val saved = vm.state.awaitState { s -> s.editing == null && s.entries().any { it.meal == Meal.DINNER } }
        val moved = saved.entries().single()
        assertEquals(80.0, moved.quantity, 0.01)
        // 80 g at 539 kcal per 100 g gives 431.2 kcal, so the figures were scaled to the new
        // quantity.
        assertEquals(431.2, moved.kcal, 0.5)
        assertEquals(fr.sytavio.lifetrack.R.string.journal_entry_moved, saved.message?.textRes)
    }

    @Test
    fun aDeletedEntryComesBackOnUndo() {
        logLunch()
        val vm = viewModel()
        val entry = vm.state.awaitState { it.day != null }.entries().single()

        vm.onDeleteEntry(entry)
        // The state is read without waiting, so the removal and the undoable message must be
        // applied to the state at once.
        assertTrue(vm.state.value.entries().isEmpty())
        assertTrue(vm.state.value.message!!.undoable)
        vm.onUndo()
        assertEquals(listOf(entry.id), vm.state.value.entries().map { it.id })
    }

    @Test
    fun aCheatDayIsMarkedThenRemoved() {
        // A 2100 kcal target is saved before the model is built, and no food is logged; marking a
        // cheat day is then expected to be offered.
        runBlocking { DataModule.targetsRepository(context).save(mapOf(NutritionTarget.CALORIES to 2100.0)) }
        val vm = viewModel()
        assertTrue(vm.state.awaitState { it.day != null }.canMarkCheatDay)

        vm.onMarkCheatDay()
        // cheatDayPending being false means the marking has finished, not only started.
        val marked = vm.state.awaitState { it.isCheatDay && !it.cheatDayPending }
        assertEquals(fr.sytavio.lifetrack.R.string.journal_cheat_day_marked, marked.message?.textRes)
        assertTrue(marked.canRemoveCheatDay)

        vm.onRemoveCheatDay()
        val removed = vm.state.awaitState { !it.isCheatDay && !it.cheatDayPending && it.day != null }
        assertFalse(removed.canRemoveCheatDay)
    }

    @Test
    fun anOfflineRefreshKeepsTheDayAndSaysHowOldItIs() {
        logLunch()
        val vm = viewModel()
        assertEquals(null, vm.state.awaitState { it.day != null }.staleLabel)

        server.stop()
        // With the server stopped, the refresh keeps the loaded day and sets a stale label rather
        // than an error.
        vm.onRefresh()

        val stale = vm.state.awaitState { !it.refreshing && it.staleLabel != null }
        assertEquals(1, stale.entries().size)
        assertFalse(stale.showsError)
    }
}
