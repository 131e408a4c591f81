/*
 * Drives the recipe repository against the stub server: create, list, update, copy, logging a
 * serving, deletion, sharing with another account, and the local draft store. Every recipe is
 * built from the same single ingredient, so the expected energy values follow directly from it.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.sync.food.Meal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RecipeRepositoryTest : ServerTest() {
    private val recipes get() = DataModule.recipeRepository(context)
    /**
     * 400 g at 120 kcal per 100 g gives 480 kcal for the whole recipe.
     */
    private val lentils = RecipeIngredientDraft(name = "Lentilles", quantity = 400.0, kcal100 = 120.0)

    private suspend fun create(name: String) = (recipes.create(RecipeDraft(name, ingredients = listOf(lentils))) as RecipeWriteResult.Saved).recipe

    /**
     * The expected preview of 120 kcal matches 480 × 100 / 400. The last argument differs between
     * the preview and the real log.
     */
    private fun serving(dryRun: Boolean) = RecipeLogRequest(Meal.DINNER, null, 1.0, 400.0, 100.0, dryRun, "dahl-$dryRun")

    @Test
    fun aRecipeIsCreatedListedUpdatedAndCopied() = runBlocking {
        val dahl = create("Dahl")
        assertEquals(480.0, dahl.totals!!.macros.kcal!!, 0.1)
        assertEquals(listOf("Dahl"), (recipes.list() as DataResult.Success).value.map { it.name })

        // Halving the lentils to 200 g halves the total to 240 kcal.
        val updated = (recipes.update(dahl.id, RecipeDraft("Dahl corail", ingredients = listOf(lentils.copy(quantity = 200.0)))) as RecipeWriteResult.Saved).recipe
        assertEquals(240.0, updated.totals!!.macros.kcal!!, 0.1)
        assertEquals("Dahl corail", (recipes.detail(dahl.id) as DataResult.Success).value.name)

        val copy = (recipes.copy(dahl.id) as RecipeWriteResult.Saved).recipe
        // The copy records its source recipe, and the list then holds both the original and the
        // copy.
        assertEquals(dahl.id, copy.copiedFrom!!.recipeId)
        assertEquals(2, (recipes.list() as DataResult.Success).value.size)
    }

    @Test
    fun aServingIsPreviewedLoggedAndTheRecipeDeletedOnlyWithDetach() = runBlocking {
        val dahl = create("Dahl")

        val preview = (recipes.log(dahl.id, serving(dryRun = true)) as RecipeLogOutcome.Computed).response
        assertEquals(120.0, preview.computation!!.macros.kcal!!, 0.1)
        // A dry run computes the values but creates no entry.
        assertNull(preview.entryId)
        val logged = (recipes.log(dahl.id, serving(dryRun = false)) as RecipeLogOutcome.Computed).response
        assertTrue(logged.created)

        // The logged serving links one entry to the recipe, so a plain delete is refused. Passing
        // detach = true lets the delete go through.
        assertEquals(1, (recipes.delete(dahl.id) as RecipeDeletion.StillUsed).linkedEntries)
        assertEquals(RecipeDeletion.Deleted, recipes.delete(dahl.id, detach = true))
    }

    @Test
    fun aRecipientIsAddedGivenARecipeAndRemovedOnlyWithRevoke() = runBlocking {
        // A second account on the same server, so the recipe can be shared with a real user.
        val bob = server.addAccount("bob@example.org", "pw", displayName = "Bob")
        val dahl = create("Dahl")

        // The recipient is added by email, and the result carries that account's user id.
        assertEquals(bob, (recipes.addRecipient(identifier = "bob@example.org") as RecipeRecipientResult.Added).recipient.userId)
        assertTrue(recipes.setShare(dahl.id, bob, shared = true) is DataResult.Success)
        assertEquals(1, (recipes.sharing() as DataResult.Success).value.single().sharedRecipesCount)

        // While a recipe is still granted, a plain removal is refused with the count of granted
        // recipes. Passing revoke = true removes the recipient and leaves the sharing list empty.
        assertEquals(1, (recipes.removeRecipient(bob) as RecipeRecipientRemoval.StillGranted).grantedRecipes)
        assertEquals(RecipeRecipientRemoval.Removed, recipes.removeRecipient(bob, revoke = true))
        assertTrue((recipes.sharing() as DataResult.Success).value.isEmpty())
    }

    @Test
    fun anUnsavedRecipeDraftIsKeptOnThePhone() = runBlocking {
        // The draft is only written to and read back from the phone's store, with no call to the
        // server.
        val drafts = DataModule.recipeDrafts(context)
        val draft = StoredRecipeDraft(name = "Soupe", batchWeight = "900")

        drafts.write(draft)
        assertEquals(draft, drafts.read())
        drafts.clear()
        assertNull(drafts.read())
    }
}
