/*
 * Checks recipe sharing from end to end. A second account is added on the stub server and a recipe
 * is created through the repository. The user grants that account from the sharing screen, then
 * shares the recipe from its detail and withdraws it. paulSees reads the server directly, so each
 * check reflects what the other account can see, not what the screen shows.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.recipes.RecipeDraft
import fr.sytavio.lifetrack.stubs.visibleRecipes
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The recipe list sits below the sharing card, off the default small screen.
@Config(qualifiers = "w411dp-h891dp")
class RecipeSharingTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun aRecipeIsSharedWithOneRecipientFromItsDetailThenWithdrawn() {
        val paul = app.server.addAccount("paul@mail.example", "pw", displayName = "Paul")
        // The lambda is called again after each toggle, giving the names of the recipes visible to
        // the second account at that moment.
        val paulSees = { app.server.visibleRecipes(app.server.account(paul)!!).map { it["name"] } }
        app.logInToJournal()
        runBlocking { DataModule.recipeRepository(app.context).create(RecipeDraft("Dahl")) }
        compose.onNodeWithText(app.string(R.string.nav_foods)).performClick()
        app.clickNth(R.string.recipes_title, 0)
        app.click(R.string.recipes_sharing_title)
        app.field(R.string.recipes_sharing_add_label).performTextInput("paul@mail.example")
        app.click(R.string.recipes_sharing_add_action)
        // The name appearing confirms the grant was added before going back to the list.
        app.waitFor(hasText("Paul"))
        compose.onNodeWithContentDescription(app.string(R.string.common_back)).performClick()
        app.waitFor(hasText("Dahl"))
        compose.onNodeWithText("Dahl").performClick()
        app.waitFor(isToggleable())
        // The only switch on the detail is taken as the share with the second account; turning it
        // on shows the shared-via-grant text.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        app.waitForText(R.string.recipes_shared_via_grant)
        assertEquals(listOf("Dahl"), paulSees())
        // Turning the same switch off removes that text and leaves the second account seeing no
        // recipes.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        app.waitUntilGone(R.string.recipes_shared_via_grant)
        assertEquals(emptyList<Any>(), paulSees())
    }
}
