package fr.sytavio.lifetrack.ui.foods

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.FoodModule
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NutriScoreTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    /** A food with all its values shows the grade worked out from them in its portion sheet:
     *  12 negative points (protein then left out) less 5 for fibre give 7, a C. */
    @Test
    fun aFoodWithItsValuesShowsItsComputedGradeInThePortionSheet() {
        FoodModule.override(null)
        val more = mapOf("sugar_g_100g" to 20.0, "sat_fat_g_100g" to 1.2, "salt_g_100g" to 0.5, "fiber_g_100g" to 8.0)
        app.server.addFood("3017620422003", "Muesli", kcal100 = 380.0, protein100 = 9.0, carbs100 = 70.0, fat100 = 5.0, more = more)
        app.logInToJournal()
        app.openFoodFromSearch("Muesli")
        app.waitFor(hasText("Nutri-Score C"))
    }
}
