/*
 * Checks TrainingViewModel with the real training and catalog repositories. One test browses days
 * back and forth, ticks the seeded item and corrects its performed sets, then declares a sport
 * type for its exercise, replays and opens guidance. A second test checks that refresh keeps the
 * day being shown.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.training.TrainingSportType
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingViewModelTest {
    private val host = TrainingTestHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun theDayIsBrowsedTickedCorrectedDeclaredReplayedAndExplained() {
        host.seedPlan()
        val today = LocalDate.now()
        val vm = TrainingViewModel(DataModule.trainingRepository(host.context), host.catalog)
        // Both the day's items and the exercise catalog must be loaded before the first action.
        awaitUntil { vm.state.value.items.isNotEmpty() && vm.state.value.exercises.isNotEmpty() }

        vm.onPreviousDay()
        // Each move waits for loading to end, so the next step starts from a settled date.
        awaitUntil { vm.state.value.date == today.minusDays(1) && !vm.state.value.loading }
        vm.onNextDay()
        awaitUntil { vm.state.value.date == today && !vm.state.value.loading }
        vm.onPreviousDay()
        awaitUntil { vm.state.value.date == today.minusDays(1) && !vm.state.value.loading }
        vm.onReturnToToday()
        // Returning to today waits for items rather than for loading, since the seeded item is on
        // today.
        awaitUntil { vm.state.value.date == today && vm.state.value.items.isNotEmpty() }

        vm.onToggle(vm.state.value.items.single(), true)
        // After the tick, the item must be correctable before the completion edit is opened.
        awaitUntil { vm.state.value.busyItems.isEmpty() && vm.state.value.items.single().isCorrectable }
        vm.onEditCompletion(vm.state.value.items.single())
        // sets is edited as the text "4" and comes back as the number 4 on performed.
        vm.onEditChange { it.copy(sets = "4") }
        vm.onEditSave()
        awaitUntil { vm.state.value.editing == null && vm.state.value.items.single().performed?.sets == 4 }

        vm.onDeclareSportTypes(vm.state.value.items.single())
        vm.onDeclaredSportToggled(TrainingSportType.entries.last())
        vm.onDeclareSave()
        awaitUntil { vm.state.value.declaring == null }
        // The declared sport is read back from the catalog. The last entry differs from the first
        // one given at seeding whenever the enum has more than one entry.
        val declared = host.value(runBlocking { host.catalog.exercises() }).single().sportTypes
        assertTrue(TrainingSportType.entries.last() in declared)

        vm.onReplayMatching()
        awaitUntil { !vm.state.value.replaying }
        // After replaying, only the presence of a notice is checked, not its text.
        assertNotNull(vm.state.value.notice)

        vm.onOpenGuidance(vm.state.value.items.single())
        // Guidance is read without waiting, so onOpenGuidance must update the state synchronously.
        assertEquals("Squat", vm.state.value.guidance?.exerciseName)
    }

    @Test
    fun retryReReadsTheDayShownNotToday() {
        val yesterday = LocalDate.now().minusDays(1)
        // No plan is seeded here, so the day may be empty; the test concerns only the date.
        val vm = TrainingViewModel(DataModule.trainingRepository(host.context), host.catalog)
        vm.onPreviousDay()
        awaitUntil { vm.state.value.date == yesterday && !vm.state.value.loading }
        vm.refresh()
        awaitUntil { !vm.state.value.loading }
        // refresh must re-read the day on screen, yesterday, and not jump back to today.
        assertEquals(yesterday, vm.state.value.date)
    }
}
