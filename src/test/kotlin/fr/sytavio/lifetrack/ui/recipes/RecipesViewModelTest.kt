/*
 * Drives RecipesViewModel against a stub server: each test starts a session and seeds one potato
 * product at 80 kcal and 17 g carbs per 100 g. Tests build the view model from the app's own
 * repository and draft store, call its handlers, and block on awaitState until the state shows
 * each step's outcome. The composeGratin helper creates and saves the recipe that search, copy,
 * delete and usage logging then act on. Tests that need no list pass autoLoad = false.
 */
package fr.sytavio.lifetrack.ui.recipes

import android.os.SystemClock
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.ProductLookup
import fr.sytavio.lifetrack.ui.StubSession
import fr.sytavio.lifetrack.ui.awaitState
import fr.sytavio.lifetrack.ui.foods.PickedFood
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecipesViewModelTest {
    /**
     * Set in start() before each test body runs and shut down by stop() after it.
     */
    private lateinit var server: LifeTrackStubServer
    /**
     * A getter, so each use reads the context of the current StubSession rather than one captured
     * at construction.
     */
    private val context get() = StubSession.context

    @Before
    fun start() {
        server = StubSession.start()
        // composeGratin looks up this barcode, and the 80 kcal per 100 g gives the 240 kcal
        // preview checked in aServingIsPreviewedThenLogged.
        server.addFood("3560070000001", "Pommes de terre", kcal100 = 80.0, carbs100 = 17.0)
    }

    @After
    fun stop() = server.stop()

    /** Built with the same collaborators as the recipes route's factory. */
    private fun viewModel(autoLoad: Boolean = true) = RecipesViewModel(
        repository = DataModule.recipeRepository(context),
        drafts = DataModule.recipeDrafts(context),
        autoLoad = autoLoad,
    )

    /** Composes a recipe of 600 g of potatoes in the editor and saves it. */
    private fun RecipesViewModel.composeGratin(): Recipe {
        // The cast to ProductLookup.Found throws if the seeded barcode is not found, so the test
        // fails before the editor opens.
        val potatoes = runBlocking {
            (DataModule.foodsRepository(context).productByBarcode("3560070000001") as ProductLookup.Found).product
        }
        onEditorOpened(null)
        state.awaitState { it.editor != null }
        onEditorChange { it.copy(name = "Gratin") }
        onIngredientPicked(PickedFood(potatoes, 600.0, null))
        // The draft is written once edits settle.
        state.awaitState { runBlocking { DataModule.recipeDrafts(context).read() }?.ingredients?.size == 1 }
        onSave()
        // Waits for the editor to close and the list to fill; single() then fails if more than one
        // recipe is listed.
        return state.awaitState { it.editor == null && it.recipes.isNotEmpty() }.recipes.single()
    }

    @Test
    fun aComposedRecipeIsListedFoundOpenedCopiedAndDeleted() {
        val vm = viewModel()
        val gratin = vm.composeGratin()
        assertEquals("Gratin", gratin.name)
        // Saving clears the stored draft.
        assertNull(runBlocking { DataModule.recipeDrafts(context).read() })

        vm.onQueryChange("grat")
        // Waiting on the query as well as on loading stops an earlier, unfiltered load from
        // passing the check.
        assertEquals(listOf("Gratin"), vm.state.awaitState { !it.loading && it.query == "grat" }.recipes.map { it.name })
        vm.onRecipeOpened(gratin.id)
        assertEquals(1, vm.state.awaitState { it.detail != null && !it.detailLoading }.detail!!.ingredients.size)

        // The query is cleared first so the list holds both the original and its copy, which gives
        // the size of 2 awaited below.
        vm.onQueryChange("")
        vm.onCopy(gratin.id)
        vm.state.awaitState { it.message?.textRes == R.string.recipes_copied && it.recipes.size == 2 }

        // Deleting takes two calls, a request and then a confirmation; afterwards only the copy is
        // left in the list.
        vm.onDeleteRequested(gratin)
        vm.onDeleteConfirmed()
        assertEquals(1, vm.state.awaitState { it.message?.textRes == R.string.recipes_deleted && it.recipes.size == 1 }.recipes.size)
    }

    @Test
    fun aDraftDiscardedBeforeItSettlesStaysDiscarded() {
        val vm = viewModel(autoLoad = false)
        vm.onEditorOpened(null)
        vm.state.awaitState { it.editor != null }
        vm.onEditorChange { it.copy(name = "Gratin") }
        vm.onDraftDiscarded()
        // Well past the 500 ms debounce, leaving a pending write time to land.
        val later = SystemClock.uptimeMillis() + 1_000
        // The predicate ignores the state and only checks the clock, so this wait just lets a
        // second go by.
        vm.state.awaitState { SystemClock.uptimeMillis() > later }
        assertNull(runBlocking { DataModule.recipeDrafts(context).read() })
    }

    @Test
    fun aServingIsPreviewedThenLogged() {
        val vm = viewModel()
        val gratin = vm.composeGratin()

        vm.onUsageOpened(gratin, Meal.DINNER)
        vm.onUsageChange { it.copy(batchWeightText = "500", servedText = "250") }
        val preview = vm.state.awaitState { it.usage?.preview != null }.usage!!.preview!!
        // 600 g at 80 kcal/100 g cooked down to 500 g: half of it is 240 kcal.
        assertEquals(240.0, preview.macros.kcal!!, 1.0)

        vm.onUsageSubmit()
        // Submitting closes the usage sheet and posts the logged message.
        vm.state.awaitState { it.usage == null && it.message?.textRes == R.string.recipes_logged }
    }

    @Test
    fun aRecipientIsAddedSharedWithAlwaysAndRemoved() {
        // The account has to exist on the stub server before its address can be added as a
        // recipient.
        server.addAccount("marie@exemple.fr", "secret", displayName = "Marie")
        val vm = viewModel(autoLoad = false)
        vm.onSharingOpened()
        vm.state.awaitState { !it.sharingLoading }

        vm.onRecipientDraftChange("marie@exemple.fr")
        vm.onAddRecipient()
        val added = vm.state.awaitState { it.sharing.isNotEmpty() }.sharing.single()
        assertEquals("Marie", added.displayName)

        vm.onAlwaysShareChange(added.userId, true)
        assertTrue(vm.state.awaitState { it.sharing.single().alwaysShare }.sharing.single().alwaysShare)

        vm.onRemoveRecipientRequested(added)
        vm.onRemoveRecipientConfirmed()
        // A recipient who still holds shares is asked about again, this time revoking them.
        val settled = vm.state.awaitState { it.sharing.isEmpty() || it.pendingRecipientRemoval?.revoke == true }
        // Confirms a second time only when the view model has asked again with revoke set.
        if (settled.pendingRecipientRemoval != null) vm.onRemoveRecipientConfirmed()
        vm.state.awaitState { it.sharing.isEmpty() && it.pendingRecipientRemoval == null }
        assertNotNull(vm.state.value.message)
    }
}
