/*
 * Exercises TrainingLiveViewModel with the real live and planning repositories against the stub
 * server. One test follows a session from its start through posting, correcting, switching to the
 * minimal mode and deleting a set, to finishing with a report. The other starts a second session
 * while one is already running and checks that the conflict can be resumed or replaced, and that
 * abandoning the replacement leaves no report. Every step waits on the state flow, because the
 * view model's calls complete on the main looper.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.training.LiveSessionMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingLiveViewModelTest {
    private val host = TrainingTestHost()

    @After
    fun tearDown() = host.stop()

    private fun viewModel() = TrainingLiveViewModel(
        DataModule.trainingLiveRepository(host.context),
        DataModule.trainingPlanningRepository(host.context),
    )

    @Test
    fun aSessionIsStartedLoggedCorrectedSwitchedAndFinishedWithItsReport() {
        val sessionId = host.seedPlan()
        val vm = viewModel()
        // A non-empty startable list shows the seeded plan was read before onStart is called.
        awaitUntil { vm.state.value.startable.isNotEmpty() }

        vm.onStart(sessionId)
        awaitUntil { vm.state.value.draft != null }
        // In this test, false is used while drafting a new set and true while editing an existing
        // one.
        vm.onEntryChange(false) { it.copy(amount = 8.0) }
        vm.onPostSet()
        awaitUntil { vm.state.value.focused?.sets?.size == 1 }

        val set = vm.state.value.focused!!.sets.single()
        vm.onEditSet(set)
        vm.onEntryChange(true) { it.copy(amount = 9.0) }
        vm.onEditSave()
        // The amount of 9.0 comes back as 9 reps; the seeded exercise is counted in repetitions.
        awaitUntil { vm.state.value.focused?.sets?.single()?.reps == 9 }

        vm.onModeSwitched(LiveSessionMode.MINIMAL)
        awaitUntil { vm.state.value.session?.mode == LiveSessionMode.MINIMAL }

        vm.onPostSet()
        awaitUntil { vm.state.value.focused?.sets?.size == 2 }
        vm.onDeleteRequested(vm.state.value.focused!!.sets.last())
        vm.onDeleteConfirmed()
        // Waiting for busy to clear keeps the finish from starting while the delete is still
        // running.
        awaitUntil { vm.state.value.focused?.sets?.size == 1 && !vm.state.value.busy }

        vm.onFinishRequested()
        vm.onClosingConfirmed()
        awaitUntil { vm.state.value.report != null }
        // One set is left after the deletion, and the report's createdCount is expected to be 1.
        assertEquals(1, vm.state.value.report!!.createdCount)
        vm.onReportDismissed()
        assertNull(vm.state.value.report)
    }

    @Test
    fun aConflictIsResumedOrReplacedAndTheReplacementAbandoned() {
        val first = host.seedPlan()
        val second = host.seedPlan(exercise = "Pompes")
        // The first session is started directly through the repository, so the view model finds it
        // already running on its first load.
        runBlocking { DataModule.trainingLiveRepository(host.context).start(first, false, LiveSessionMode.FULL) }
        val vm = viewModel()
        awaitUntil { vm.state.value.session != null }

        vm.onStart(second)
        awaitUntil { vm.state.value.conflict != null }
        vm.onResumeOther()
        // Resuming clears the conflict and keeps the first session as the running one.
        awaitUntil { vm.state.value.conflict == null && !vm.state.value.loading }
        assertEquals(first, vm.state.value.session?.summary?.sessionId)

        vm.onStart(second)
        awaitUntil { vm.state.value.conflict != null }
        // Replacing makes the second session the running one.
        vm.onReplaceOther()
        awaitUntil { vm.state.value.session?.summary?.sessionId == second }

        vm.onAbandonRequested()
        vm.onClosingConfirmed()
        awaitUntil { vm.state.value.session == null && !vm.state.value.loading }
        // Abandoning produces no report but leaves the screen loaded.
        assertNull(vm.state.value.report)
        assertNotNull(vm.state.value.screen)
    }
}
