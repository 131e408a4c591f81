/*
 * Logging a product found by barcode makes it appear in the recent foods. Its kcal are scaled to
 * the logged quantity.
 */
package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodLogResult
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.ProductLookup
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FoodsRepositoryTest : ServerTest() {

    @Test
    fun aLoggedFoodComesBackAmongTheRecentOnes() = runBlocking {
        configureSync()
        server.addFood("3017620422003", "Riz basmati", kcal100 = 350.0)
        val foods = DataModule.foodsRepository(context)
        val rice = (foods.productByBarcode("3017620422003") as ProductLookup.Found).product

        assertTrue(foods.log(FoodLogRequest("log-1", Instant.now(), Meal.LUNCH, rice, 80.0)) is FoodLogResult.Sent)

        val recent = (foods.recents() as DataResult.Success).value.single()
        // 80 g at 350 kcal per 100 g gives 280 kcal.
        assertEquals("Riz basmati" to 280.0, recent.name to recent.kcal)
    }
}
