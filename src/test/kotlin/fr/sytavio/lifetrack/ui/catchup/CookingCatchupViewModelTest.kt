/*
 * Tests the cooking catch-up ViewModel against the StubSession stub server. The server is seeded
 * with one food that is logged at 200 g and later declared raw with a yield of 2.5, which leaves
 * the logged entry as a catch-up candidate. One test applies a decision and then undoes it. The
 * other checks that a refused decision shows a notice while the list stays. State is read through
 * awaitState, and the stub is stopped after each test.
 */
package fr.sytavio.lifetrack.ui.catchup

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.food.CookingDeclaration
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.ProductLookup
import fr.sytavio.lifetrack.ui.StubSession
import fr.sytavio.lifetrack.ui.awaitState
import fr.sytavio.lifetrack.ui.build
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CookingCatchupViewModelTest {
    private lateinit var server: LifeTrackStubServer

    @Before
    fun start() {
        server = StubSession.start()
        server.addFood("3250390000001", "Riz basmati", kcal100 = 350.0)
        // Rice logged before its cooking state was known, then declared raw with a yield of 2.5.
        runBlocking {
            val foods = DataModule.foodsRepository(StubSession.context)
            // The cast asserts that the barcode is found on the stub; a miss throws a
            // ClassCastException here and fails the setup.
            val rice = (foods.productByBarcode("3250390000001") as ProductLookup.Found).product
            foods.log(FoodLogRequest("rice-1", Instant.now(), Meal.LUNCH, rice, 200.0))
            // The !! fails the setup if the looked-up product carries no food item id.
            val declared = foods.declareCooking(rice.foodItemId!!, CookingDeclaration(valuesAreCooked = false, yieldRatio = 2.5))
            check(declared is DataResult.Success) { "declaration refused: $declared" }
        }
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aDecisionIsAppliedThenUndone() {
        val vm = CookingCatchupViewModel.factory(StubSession.context).build<CookingCatchupViewModel>()
        val candidate = vm.state.awaitState { it.candidates.isNotEmpty() }.candidates.single()
        // 700 is 200 g times 350 kcal per 100 g, the entry as it was logged; 0.5 allows for
        // rounding.
        assertEquals(700.0, candidate.currentKcal!!, 0.5)

        // true records that the weight was of cooked food. One run is then expected, with the
        // single entry updated.
        vm.onDecide(candidate.foodItemId, true)
        val applied = vm.state.awaitState { it.candidates.isEmpty() && it.runs.isNotEmpty() }
        assertEquals(1, applied.runs.single().entriesUpdated)

        // Undoing the run is expected to remove it and bring the entry back as a candidate at 700
        // kcal.
        vm.onUndo(applied.runs.single().id)
        val undone = vm.state.awaitState { it.runs.isEmpty() && it.candidates.isNotEmpty() }
        assertEquals(700.0, undone.candidates.single().currentKcal!!, 0.5)
    }

    @Test
    fun aRefusedDecisionIsShownWhileTheListStays() {
        val vm = CookingCatchupViewModel.factory(StubSession.context).build<CookingCatchupViewModel>()
        vm.state.awaitState { it.candidates.isNotEmpty() }

        // A food that is not there any more: the server refuses the decision.
        vm.onDecide(foodItemId = 999_999, weighedCooked = true)

        val refused = vm.state.awaitState { it.notice != null }
        // After the refusal the candidate stays listed and no row is left marked busy.
        assertEquals(1, refused.candidates.size)
        assertEquals(null, refused.busyFoodItemId)
    }
}
