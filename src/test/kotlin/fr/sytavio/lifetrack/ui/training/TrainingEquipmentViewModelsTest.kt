/*
 * Drives TrainingEquipmentEditorViewModel and TrainingEquipmentViewModel against the stub server
 * behind TrainingTestHost, then reads the stored equipment back through the same repository. The
 * save helper builds a fresh editor, waits for its first load, applies one edit block and saves.
 * If the save does not go through, it fails with the view model's notice. A second test reads the
 * preview straight from EquipmentEditorUiState, with no repository.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.training.EquipmentKind
import fr.sytavio.lifetrack.data.training.EquipmentLoadPreview
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingEquipmentViewModelsTest {
    private val host = TrainingTestHost()
    private val repository = DataModule.trainingEquipmentRepository(host.context)

    @After
    fun tearDown() = host.stop()

    /**
     * Unwraps the repository's DataResult through host.value, so a failed read fails the test with
     * a cast error.
     */
    private fun equipment() = host.value(runBlocking { repository.equipment() })

    private fun save(edit: TrainingEquipmentEditorViewModel.() -> Unit) {
        // The id 0L is passed for each save, and each of the five saves in the first test ends up
        // as a separate item, as the later count of 5 checks.
        val vm = TrainingEquipmentEditorViewModel(repository, 0L)
        // Waits for the vocabulary before any edit is made; here it is the sign that the editor's
        // first load is done.
        awaitUntil { vm.state.value.vocabulary != null }
        vm.edit()
        var saved = false
        vm.onSave { saved = true }
        // Stops waiting on either the success callback or a notice. A refused save therefore fails
        // at once, with that notice as the assertion message, instead of running into the
        // ten-second timeout.
        awaitUntil { saved || vm.state.value.notice != null }
        assertTrue("${vm.state.value.notice}", saved)
    }

    @Test
    fun eachLoadKindIsSavedAndTheListDeletesOne() {
        save {
            onNameChange("Haltères")
            onExactRequested(ExactTarget.WEIGHT_LIST)
            // The typed list "2 4 6" is committed as three weights, read back below as 2.0, 4.0
            // and 6.0.
            onExactTyped("2 4 6")
            onExactCommitted()
        }
        save {
            onNameChange("Réglables")
            onMinChange(2.0)
            onMaxChange(20.0)
            onStepChange(2.0)
        }
        save {
            onNameChange("Barre")
            onKindChange(EquipmentKind.BARBELL)
            onPlateKgDraftChange(10.0)
            onPlatePairsDraftChange(2)
            // The draft of 10 kg in 2 pairs reaches the equipment only once onPlateAdded runs; the
            // check below reads pairs = 2 from that single plate.
            onPlateAdded()
        }
        save {
            onNameChange("Élastiques")
            onKindChange(EquipmentKind.BAND)
            onLevelDraftChange("léger")
            onLevelAdded()
        }
        save {
            onNameChange("Tapis")
            onKindChange(EquipmentKind.TREADMILL)
            onInclineChange(10.0)
        }
        // Equipment is keyed by name, so each of the five names above must be distinct for
        // getValue to find its item.
        val byName = equipment().associateBy { it.name }
        assertEquals(listOf(2.0, 4.0, 6.0), byName.getValue("Haltères").loads.weightsKg)
        assertEquals(20.0, byName.getValue("Réglables").loads.maxKg)
        assertEquals(2, byName.getValue("Barre").loads.plates?.single()?.pairs)
        assertEquals(listOf("léger"), byName.getValue("Élastiques").loads.levels)
        assertEquals(10.0, byName.getValue("Tapis").loads.inclineMaxPct)

        val list = TrainingEquipmentViewModel(repository)
        // The list view model loads on its own; waiting for five items makes sure every save is
        // visible before one is deleted.
        awaitUntil { list.state.value.equipment.size == 5 }
        list.onDeleteRequested(list.state.value.equipment.first { it.name == "Tapis" })
        // Deletion is a request followed by a confirm. The wait covers both the shorter list and
        // the end of the busy flag, and the repository read after it checks that the server holds
        // four items too.
        list.onDeleteConfirmed()
        awaitUntil { list.state.value.equipment.size == 4 && !list.state.value.busy }
        assertEquals(4, equipment().size)
    }

    @Test
    fun rangeAndSpeedPreviewsStopAtTheEnteredMaximum() {
        val expected = (0..9).map { it * 2.5 } // 0 .. 22.5, never 25 above the 24.9 maximum
        // Without a kind, the preview comes out as Loads; with TREADMILL, the speed fields give
        // Speeds over the same steps.
        val loads = EquipmentEditorUiState(minKg = 0.0, maxKg = 24.9, stepKg = 2.5).preview
        val speeds = EquipmentEditorUiState(kind = EquipmentKind.TREADMILL, speedMinKmh = 0.0, speedMaxKmh = 24.9, speedStepKmh = 2.5).preview

        assertEquals(EquipmentLoadPreview.Loads(expected), loads)
        assertEquals(EquipmentLoadPreview.Speeds(expected), speeds)
    }
}
