/*
 * Renders the recipe detail sheet on its own with two recipients and records each share change
 * passed to its actions. Recipient 7 has this recipe shared with it, while recipient 8 has an
 * always-share. The test expects only recipient 7's switch to act.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import fr.sytavio.lifetrack.data.recipes.RecipeShareTarget
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecipeDetailSheetTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun aShareOfThisRecipeIsWithdrawnButAnAlwaysShareStays() {
        val mine = RecipePreviewData.mine()
        val recipe = mine.copy(
            visibility = mine.visibility.copy(
                sharedWith = listOf(RecipeShareTarget(7, "Marie", "recipe"), RecipeShareTarget(8, "Paul", "always")),
            ),
        )
        val changes = mutableListOf<Triple<Long, Long, Boolean>>()
        val actions = RecipeActions(onShareChange = { id, user, shared -> changes += Triple(id, user, shared) })
        val recipients = listOf(RecipeSharing(7, "Marie", false, 1), RecipeSharing(8, "Paul", true, 1))
        compose.setContent { RecipeDetailSheet(recipe, loading = false, recipients, actions = actions, zone = ZoneId.of("Europe/Paris")) }

        // The switches come in recipient order, so index 0 is recipient 7 and index 1 is recipient
        // 8.
        val switches = compose.onAllNodes(isToggleable())
        switches[1].performScrollTo().assertIsNotEnabled()
        switches[0].performScrollTo().performClick()
        // Turning recipient 7 off passes the recipe id, 7 and false, and nothing is recorded for
        // recipient 8.
        assertEquals(listOf(Triple(recipe.id, 7L, false)), changes)
    }
}
