/*
 * Runs the foods routes as composables on a stub server seeded with one food, using a navigator
 * over a fresh NavController. One test types a barcode on the keypad in place of the camera and
 * expects the product's portion sheet. The other clears the stored sync configuration, searches by
 * name and logs the first result, expecting the added confirmation. Server replies arrive off the
 * test thread, so each step that depends on them is followed by waitUntil with a ten-second limit,
 * counting matching nodes through a small helper.
 */
package fr.sytavio.lifetrack.ui.foods

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import fr.sytavio.lifetrack.ui.StubSession
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodsScannerRouteTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var server: LifeTrackStubServer

    @Before
    fun start() {
        server = StubSession.start()
        server.addFood("3017624010701", "Nutella", kcal100 = 539.0)
    }

    @After
    fun stop() = server.stop()

    /** Without the camera, the typed-barcode keypad finds the product and opens its portion sheet. */
    @Test
    fun aTypedBarcodeOpensThePortionSheet() {
        // Resolves string resources, so the test follows the app's own labels instead of copies of
        // them.
        val text = { id: Int -> StubSession.context.getString(id) }
        compose.setContent { FoodsScannerRoute(LifeTrackNavigator(rememberNavController())) }

        compose.onNodeWithText(text(R.string.food_scan_manual)).performClick()
        compose.onNodeWithText(text(R.string.food_manual_label)).performTextInput("3017624010701")
        compose.onNodeWithText(text(R.string.food_manual_submit)).performClick()

        // The product name appearing marks the lookup's reply, and the add button then shows that
        // the portion sheet is open.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Nutella") > 0 }
        compose.onNodeWithText(text(R.string.food_add)).assertExists()
    }

    /** Signed in without a device key, a food found by its name and logged from the search shows the
     *  same confirmation as the scanner. */
    @Test
    fun aFoodLoggedFromTheSearchWithTheAccountAloneIsConfirmed() {
        val text = { id: Int -> StubSession.context.getString(id) }
        // Cleared before the route is composed, so the route starts without a stored
        // configuration.
        runBlocking { EncryptedConfigurationStore(StubSession.context).clear() }
        compose.setContent { FoodsSearchRoute(LifeTrackNavigator(rememberNavController())) }

        compose.onNode(hasSetTextAction()).performTextInput("Nutella")
        // More than one match is awaited because the query field itself holds the same text; the
        // results supply the rest.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Nutella") > 1 }
        // The text field is excluded, so the click lands on the first result row rather than on
        // the query.
        compose.onAllNodes(hasText("Nutella") and hasClickAction() and !hasSetTextAction())[0].performClick()
        // The add button is scrolled into view in the sheet before it is clicked.
        compose.onNodeWithText(text(R.string.food_add)).performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount(StubSession.context.getString(R.string.food_added, "Nutella")) > 0 }
    }

    /**
     * Counts matching nodes without asserting, so waitUntil can poll until the count passes its
     * threshold.
     */
    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(value: String) =
        onAllNodes(androidx.compose.ui.test.hasText(value)).fetchSemanticsNodes().size
}
