/*
 * Runs the cooking catch-up flow on the stub server. A 250 g rice entry is logged before the
 * food's raw-to-cooked ratio is declared, which makes it a candidate. A dry run previews the
 * conversion, and a real run applies it and is listed among the runs. Undoing that run restores
 * the entry, so the food is a candidate again.
 */
package fr.sytavio.lifetrack.data.catchup

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.sync.food.CookingDeclaration
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.ProductLookup
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CookingCatchupRepositoryTest : ServerTest() {

    @Test
    fun entriesLoggedBeforeTheCookingWasKnownAreConvertedAndTheRunUndone() = runBlocking {
        configureSync()
        val riceId = server.addFood("3017620422003", "Riz basmati", kcal100 = 350.0)
        val foods = DataModule.foodsRepository(context)
        val rice = (foods.productByBarcode("3017620422003") as ProductLookup.Found).product
        foods.log(FoodLogRequest("log-1", Instant.now(), Meal.LUNCH, rice, 250.0))
        // The declaration is 100 g raw to 250 g cooked, with the food's values given for raw
        // weight, so the earlier entry needs converting.
        foods.declareCooking(riceId, CookingDeclaration(valuesAreCooked = false, rawG = 100.0, cookedG = 250.0))
        val catchup = DataModule.cookingCatchupRepository(context)

        assertEquals(listOf(riceId), (catchup.candidates() as DataResult.Success).value.map { it.foodItemId })
        // A dry run returns the computed result without a run id, so nothing is recorded.
        val preview = (catchup.apply(riceId, CatchupRequest(weighedCooked = true, dryRun = true)) as CatchupOutcome.Applied).result
        assertNull(preview.runId)
        val applied = (catchup.apply(riceId, CatchupRequest(weighedCooked = true, dryRun = false)) as CatchupOutcome.Applied).result
        // Equal kcalAfter values show that the preview computes the same numbers the real run
        // applies.
        assertEquals(preview.kcalAfter, applied.kcalAfter)
        assertEquals(listOf(applied.runId), (catchup.runs() as DataResult.Success).value.map { it.id })

        // Undo reports one restored entry, and rice is back among the candidates with that one
        // entry.
        assertEquals(1, (catchup.undo(applied.runId!!) as DataResult.Success).value.entriesRestored)
        assertEquals(1, (catchup.candidates() as DataResult.Success).value.single().entries)
    }
}
