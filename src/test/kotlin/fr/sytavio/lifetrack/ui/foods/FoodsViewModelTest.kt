/*
 * Drives FoodsViewModel, built through its factory on the app's foods repository, against the
 * StubSession stub server. The server is seeded with one food of known nutrients and a 15 g
 * serving. Helpers type a barcode on the keypad and log the open portion sheet, waiting on
 * awaitState for each settled state. The journal repository is read back to check where entries
 * landed. Tests cover sending and offline queueing, the meal and day a log goes to, search
 * thresholds, known and unknown barcodes, custom foods, label text, cooking declarations and
 * homemade measures. The server is stopped after each test.
 */
package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.ui.StubSession
import fr.sytavio.lifetrack.ui.awaitState
import fr.sytavio.lifetrack.ui.build
import fr.sytavio.lifetrack.ui.cooking.CookingForm
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodsViewModelTest {
    private lateinit var server: LifeTrackStubServer

    @Before
    fun start() {
        server = StubSession.start()
        server.addFood(NUTELLA, "Nutella", kcal100 = 539.0, protein100 = 6.3, carbs100 = 57.5, fat100 = 30.9, servingSizeG = 15.0)
    }

    @After
    fun stop() = server.stop()

    /** The view model as the foods route builds it, on the app's own repository. */
    private fun viewModel() =
        FoodsViewModel.factory(DataModule.foodsRepository(StubSession.context)).build<FoodsViewModel>()

    /** Types a barcode on the keypad and waits for its lookup to settle. */
    private fun FoodsViewModel.typeBarcode(code: String): FoodsUiState {
        onOpenManualBarcode()
        onManualBarcodeChange(code)
        onManualBarcodeSubmit()
        // The lookup has settled once either a portion sheet (known product) or a custom food form
        // (unknown barcode) is open while the scan state stays Scanning.
        return state.awaitState { it.scan is ScanState.Scanning && (it.sheet != null || it.customForm != null) }
    }

    /** Logs [grams] of the open sheet's food for dinner and waits for the confirmation. */
    private fun FoodsViewModel.logSheet(grams: String): LoggedConfirmation {
        // Amount and meal are set before confirming, and the wait ends only when the confirmation
        // is recorded and the sheet has closed.
        onAmountChange(grams)
        onMealChange(Meal.DINNER)
        onConfirmLog()
        return state.awaitState { it.lastLogged != null && it.sheet == null }.lastLogged!!
    }

    @Test
    fun aFoodLoggedThroughThePortionSheetIsSentThenQueuedWhenTheServerIsDown() {
        val vm = viewModel()
        vm.typeBarcode(NUTELLA)
        val sent = vm.logSheet("30")
        // 30 g at 539 kcal per 100 g is 161.7 kcal, reported rounded to 162.
        assertEquals(LogOutcome.SENT, sent.outcome)
        assertEquals(162, sent.kcal)

        // Read from the frequents while the server is still up.
        val nutella = vm.firstFrequent()
        // With the server stopped, the same log is expected to be queued, marked OFFLINE and
        // counted as one pending entry.
        server.stop()
        vm.onPickProduct(nutella)
        val queued = vm.logSheet("30")
        assertEquals(LogOutcome.OFFLINE, queued.outcome)
        assertEquals(1, vm.state.awaitState { it.pendingCount == 1 }.pendingCount)
    }

    /** After a log, the food stands first in the frequents. */
    private fun FoodsViewModel.firstFrequent() =
        state.awaitState { it.frequents.items.isNotEmpty() }.frequents.items.first().product

    /** The journal's "add" on a meal opens the foods with that meal, which every sheet starts on. */
    @Test
    fun aFoodAddedForAMealIsLoggedInThatMeal() {
        val vm = viewModel()
        // The meal is given as the journal's lowercase name. The sheet opened next starts on
        // breakfast and is confirmed without changing it.
        vm.onRequestedMeal("breakfast")
        assertEquals(Meal.BREAKFAST, vm.typeBarcode(NUTELLA).sheet!!.meal)
        vm.onConfirmLog()
        vm.state.awaitState { it.lastLogged != null }

        val day = runBlocking { DataModule.journalRepository(StubSession.context).day(LocalDate.now()) }
        val meals = (day as DataResult.Success).value.meals
        // Exactly one entry under breakfast shows that the requested meal carried through to the
        // log.
        assertEquals(1, meals.single { it.meal == Meal.BREAKFAST }.entries.size)
    }

    /** From an earlier journal day, the foods log into that day, not into today. */
    @Test
    fun aFoodAddedFromAnEarlierDayIsLoggedIntoThatDay() {
        val vm = viewModel()
        val yesterday = LocalDate.now().minusDays(1)
        vm.onRequestedMeal("lunch")
        // The date is passed as ISO text.
        vm.onRequestedDate(yesterday.toString())
        vm.typeBarcode(NUTELLA)
        vm.onConfirmLog()
        vm.state.awaitState { it.lastLogged != null }

        val journal = DataModule.journalRepository(StubSession.context)
        val earlier = runBlocking { journal.day(yesterday) } as DataResult.Success
        assertEquals(1, earlier.value.meals.single { it.meal == Meal.LUNCH }.entries.size)
        val today = runBlocking { journal.day(LocalDate.now()) } as DataResult.Success
        // Today must stay empty, which shows the requested date was not ignored.
        assertTrue(today.value.meals.all { it.entries.isEmpty() })
    }

    @Test
    fun searchShowsFrequentsAndRecentsAndSearchesFromTwoCharacters() {
        val vm = viewModel()
        vm.typeBarcode(NUTELLA)
        vm.logSheet("30")
        val sections = vm.state.awaitState { it.frequents.items.isNotEmpty() && it.recents.items.isNotEmpty() }
        assertEquals("Nutella", sections.frequents.items.single().product.name)
        assertEquals("Nutella", sections.recents.items.single().name)

        // A single character is a harmless mistake: nothing is searched and the sections stay.
        vm.onQueryChange("n")
        // With one character the search stays idle and the sections stay on show; the state is
        // read at once, without waiting.
        assertFalse(vm.state.value.search.running)
        assertTrue(vm.state.value.showsSections)

        // Four characters start a search, and once it ends its single result replaces the
        // sections.
        vm.onQueryChange("nute")
        val found = vm.state.awaitState { !it.search.running && it.search.results.isNotEmpty() }
        assertEquals("Nutella", found.search.results.single().name)
        assertFalse(found.showsSections)
    }

    @Test
    fun aKnownBarcodeOpensThePortionSheetAndAnUnknownOneTheCustomFoodForm() {
        val vm = viewModel()
        assertEquals("Nutella", vm.typeBarcode(NUTELLA).sheet?.product?.name)
        // The sheet is dismissed, so the next lookup's wait cannot settle on this sheet.
        vm.onDismissSheet()

        val unknown = vm.typeBarcode(UNKNOWN)
        // An unknown barcode opens the custom food form carrying that barcode, and no sheet.
        assertEquals(UNKNOWN, unknown.customForm?.barcode)
        assertNull(unknown.sheet)

        // The camera analyzer's callback takes the same path once scanning runs.
        vm.onCancelCustomFood()
        // The permission is reported granted so scanning runs before a barcode is detected.
        vm.onCameraPermissionChecked(true)
        vm.onBarcodeDetected(NUTELLA)
        assertEquals("Nutella", vm.state.awaitState { it.sheet != null }.sheet?.product?.name)
    }

    @Test
    fun aCustomFoodIsCreatedEditedAndDeletedWithItsEntriesDetached() {
        val vm = viewModel()
        vm.onCreateCustomFood()
        vm.onCustomFieldChange(CustomField.KCAL, "250")
        // No name yet: the form refuses to save.
        assertFalse(vm.state.value.customForm!!.canSubmit)
        // Saving without a name is expected to do nothing, so no sheet opens.
        vm.onSaveCustomFood()
        assertNull(vm.state.value.sheet)

        vm.onCustomFieldChange(CustomField.NAME, "Pain maison")
        vm.onSaveCustomFood()
        // A created custom food opens in the portion sheet and is marked as the user's own.
        val created = vm.state.awaitState { it.sheet != null }.sheet!!.product
        assertTrue(created.isOwnCustomFood)
        // Logging 100 g gives the food a linked journal entry, which the deletion below has to
        // deal with.
        vm.logSheet("100")

        vm.onEditCustomFood(created)
        vm.onCustomFieldChange(CustomField.KCAL, "260")
        vm.onSaveCustomFood()
        // The wait needs both the update message and the sheet, whose product should now carry 260
        // kcal per 100 g.
        val edited = vm.state.awaitState { it.message?.textRes == R.string.foods_custom_updated && it.sheet != null }
        assertEquals(260.0, edited.sheet!!.product.kcal100!!, 0.01)

        vm.onDeleteCustomFood(edited.sheet!!.product)
        // The first confirmation finds the food still used by one entry and asks again with detach
        // set. The second confirmation deletes the food and detaches that entry.
        vm.onConfirmDeleteCustomFood()
        val stillUsed = vm.state.awaitState { it.pendingDeletion?.detach == true }
        assertEquals(1, stillUsed.pendingDeletion!!.linkedEntries)
        vm.onConfirmDeleteCustomFood()
        vm.state.awaitState { it.message?.textRes == R.string.foods_custom_deleted_detached }
    }

    @Test
    fun labelTextIsReadIntoTheCustomFoodForm() {
        val vm = viewModel()
        vm.typeBarcode(UNKNOWN)
        vm.onOpenLabelCapture()
        vm.onCaptureLabel()
        // The capture stays in Reading until recognised text comes back; the test supplies that
        // text itself, with no camera.
        assertEquals(LabelCapture.Reading, vm.state.value.labelCapture)

        // The recognised text and the saved photo path are handed in directly.
        vm.onLabelTextRecognised(LABEL, "/cache/nutrition-labels/label.jpg")

        val form = vm.state.value.customForm!!
        assertNull(vm.state.value.labelCapture)
        // Kcal comes from the kcal figure rather than the kJ one, "21,0" is trimmed to "21", and
        // protein keeps "6,2".
        assertEquals("490", form.kcal100)
        assertEquals("21", form.fat100)
        assertEquals("63", form.carbs100)
        assertEquals("6,2", form.protein100)
        assertEquals("/cache/nutrition-labels/label.jpg", form.photoPath)
    }

    @Test
    fun aCookingDeclarationIsSavedOnTheFood() {
        val vm = viewModel()
        vm.typeBarcode(NUTELLA)
        vm.onOpenCookingDeclare()
        // RAW marks the food's values as raw; 100 g raw becoming 250 g cooked gives a yield ratio
        // of 250 / 100 = 2.5.
        vm.onCookingStateChange(CookingForm.SheetState.RAW)
        vm.onCookingRawChange("100")
        vm.onCookingCookedChange("250")
        vm.onSaveCooking()

        val saved = vm.state.awaitState { it.message?.textRes == R.string.cooking_declare_saved }
        // The form closes on save, and the sheet's product now carries the declaration.
        assertNull(saved.cookingForm)
        val cooking = saved.sheet!!.product.cooking!!
        assertEquals(false, cooking.valuesAreCooked)
        assertEquals(2.5, cooking.yieldRatio!!, 0.001)
    }

    @Test
    fun aHomemadeMeasureIsAddedThenRemoved() {
        val vm = viewModel()
        vm.typeBarcode(NUTELLA)
        vm.onOpenMeasure()
        // Waits for the measures to load before typing.
        vm.state.awaitState { it.measureForm?.loading == false }
        vm.onMeasureNameChange("cuillère")
        // Two spoons weighing 30 g in total give one measure of 30 / 2 = 15 g.
        vm.onMeasureCountChange("2")
        vm.onMeasureTotalChange("30")
        vm.onSaveMeasure()

        val saved = vm.state.awaitState { it.message?.textRes == R.string.measure_saved }
        val measure = saved.measureForm!!.measures.single()
        assertEquals(15.0, measure.weightG, 0.01)
        // The open sheet reports the new measure through hasMeasures.
        assertTrue(saved.sheet!!.hasMeasures)

        vm.onRemoveMeasure(measure.id)
        val removed = vm.state.awaitState { it.message?.textRes == R.string.measure_removed }
        // After removal the measure list is empty while the portion sheet stays open.
        assertTrue(removed.measureForm!!.measures.isEmpty())
        assertNotNull(removed.sheet)
    }

    /**
     * Holds a barcode the stub knows, one it does not know, and the text of a nutrition label fed
     * to label recognition.
     */
    private companion object {
        const val NUTELLA = "3017624010701"
        const val UNKNOWN = "4006381333931"
        val LABEL = """
            Valeurs nutritionnelles pour 100 g
            Énergie 2050 kJ / 490 kcal
            Matières grasses 21,0 g
            dont acides gras saturés 11,5 g
            Glucides 63,0 g
            dont sucres 24,0 g
            Protéines 6,2 g
            Sel 0,55 g
        """.trimIndent()
    }
}
