/*
 * Tests the training view models against the catalog of a TrainingTestHost, which seeds a plan,
 * unwraps results and is stopped after each test. Each view model is built directly, driven
 * through its handlers, and polled with awaitUntil. The saved plans and sessions are then read
 * back from the catalog to confirm what reached the stub server. Editors opened with id 0 start a
 * new item; a real id loads the stored one.
 */
package fr.sytavio.lifetrack.ui.training

import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseDraft
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The plan, session and exercise editors, the program hub and the history, saving to the stub server. */
@RunWith(RobolectricTestRunner::class)
class TrainingCatalogViewModelsTest {
    /**
     * One host per test instance supplies the catalog, the seeding and the unwrapping.
     */
    private val host = TrainingTestHost()
    private val catalog = host.catalog

    @After
    fun tearDown() = host.stop()

    /**
     * Reads the plans straight from the catalog, unwrapped by the host, to check what the view
     * models saved.
     */
    private fun plans() = host.value(runBlocking { catalog.plans() })

    @Test
    fun aPlanIsCreatedEditedAndDeletedFromTheProgramHub() {
        val sessionId = host.seedPlan()
        val created = TrainingPlanEditorViewModel(catalog, 0L)
        awaitUntil { !created.state.value.loading }
        created.onNameChange("Printemps")
        // Starting 30 days ahead places the plan among the hub's upcoming ones, apart from the
        // seeded current plan.
        created.onStartsOnChange(LocalDate.now().plusDays(30))
        // Day 2 of the plan gets the seeded session, which is read back below through
        // sessionOn(2).
        created.onSessionChange(2, sessionId)
        created.onSave()
        awaitUntil { created.state.value.saved }
        val plan = plans().single { it.name == "Printemps" }
        assertEquals(sessionId, plan.sessionOn(2))

        val edited = TrainingPlanEditorViewModel(catalog, plan.id)
        // Waits until the stored plan has loaded, not only until loading ends.
        awaitUntil { !edited.state.value.loading && !edited.state.value.isNew }
        edited.onNameChange("Printemps bis")
        edited.onSave()
        awaitUntil { edited.state.value.saved }
        assertTrue(plans().any { it.id == plan.id && it.name == "Printemps bis" })

        val hub = TrainingProgramViewModel(catalog)
        awaitUntil { hub.state.value.upcoming.isNotEmpty() && hub.state.value.current.isNotEmpty() }
        // The single upcoming plan is the one created above.
        hub.onDeleteRequested(hub.state.value.upcoming.single())
        hub.onDeleteConfirmed()
        awaitUntil { !hub.state.value.busy && hub.state.value.upcoming.isEmpty() }
        assertTrue(plans().none { it.id == plan.id })
    }

    @Test
    fun aPlanWithoutNameOrEndingBeforeItStartsIsRefused() {
        host.seedPlan()
        val vm = TrainingPlanEditorViewModel(catalog, 0L)
        awaitUntil { !vm.state.value.loading }
        // Saving with no name sets the name error at once, with no wait.
        vm.onSave()
        assertTrue(vm.state.value.showsNameError)
        vm.onNameChange("Été")
        // An end date one day before the start makes the dates invalid.
        vm.onEndsOnChange(vm.state.value.startsOn.minusDays(1))
        vm.onSave()
        assertTrue(vm.state.value.showsDateError)
        // Only the seeded plan exists, so neither refused save wrote a plan.
        assertEquals(1, plans().size)
    }

    @Test
    fun exercisesAreCreatedEditedAndDeletedAndSessionsDeleted() {
        val sessionId = host.seedPlan()
        val vm = TrainingSessionsViewModel(catalog)
        awaitUntil { vm.state.value.sessions.isNotEmpty() }
        // Null opens a new exercise, here with TIME as its unit.
        vm.onExerciseEditorOpened(null)
        vm.onExerciseFieldChange { it.copy(name = "Gainage", unit = ExerciseUnit.TIME) }
        vm.onExerciseSave()
        awaitUntil { vm.state.value.exercises.any { it.name == "Gainage" } }

        vm.onExerciseEditorOpened(vm.state.value.exercises.single { it.name == "Gainage" })
        vm.onExerciseFieldChange { it.copy(name = "Planche") }
        vm.onExerciseSave()
        awaitUntil { vm.state.value.exercises.any { it.name == "Planche" } }

        vm.onExerciseDeleteRequested(vm.state.value.exercises.single { it.name == "Planche" })
        vm.onExerciseDeleteConfirmed()
        // Also waits for busy to clear, so the exercise delete has finished before the session is
        // deleted.
        awaitUntil { vm.state.value.exercises.none { it.name == "Planche" } && !vm.state.value.busy }

        vm.onSessionDeleteRequested(vm.state.value.sessions.single { it.id == sessionId })
        vm.onSessionDeleteConfirmed()
        // Deleting the seeded session leaves no sessions.
        awaitUntil { vm.state.value.sessions.isEmpty() && !vm.state.value.busy }
    }

    @Test
    fun aSessionIsCreatedWithLinesThenEdited() {
        val exercise = (runBlocking {
            // The exercise is saved through the catalog directly, and the cast fails the test if
            // the write is not Ok.
            catalog.saveExercise(null, ExerciseDraft("Fentes", ExerciseCategory.STRENGTH, null, ExerciseUnit.REPS, emptyList(), null))
        } as TrainingWriteResult.Ok).value
        val created = TrainingSessionEditorViewModel(catalog, 0L)
        awaitUntil { !created.state.value.loading }
        created.onNameChange("Jambes")
        // The only pickable exercise is the one just saved; single() fails if there is any other.
        created.onExerciseAdded(created.state.value.pickable.single())
        // The first line gets 4 sets of 12, entered as text; the assertion below reads the 4 back
        // as targetSets.
        created.onLineChange(0) { it.copy(sets = "4", reps = "12") }
        created.onSave()
        awaitUntil { created.state.value.saved }
        val session = host.value(runBlocking { catalog.sessions() }).single()
        assertEquals(listOf(exercise.id to 4), session.items.map { it.exerciseId to it.targetSets })

        val edited = TrainingSessionEditorViewModel(catalog, session.id)
        // Waits for the stored lines so the rename applies to the loaded session.
        awaitUntil { !edited.state.value.loading && edited.state.value.lines.isNotEmpty() }
        edited.onNameChange("Jambes lourdes")
        edited.onSave()
        awaitUntil { edited.state.value.saved }
        assertEquals("Jambes lourdes", host.value(runBlocking { catalog.sessions() }).single().name)
    }

    @Test
    fun theHistoryShowsTheTickedDayAndTheExerciseProgress() {
        host.seedPlan()
        // The seeded plan gives today one item, which is then ticked as done.
        val day = host.value(runBlocking { fr.sytavio.lifetrack.data.DataModule.trainingRepository(host.context).day(LocalDate.now()) })
        runBlocking { fr.sytavio.lifetrack.data.DataModule.trainingRepository(host.context).setDone(day.items.single(), day.date, true) }

        val vm = TrainingHistoryViewModel(catalog)
        awaitUntil { vm.state.value.activity != null && vm.state.value.exercises.isNotEmpty() }
        assertTrue(vm.state.value.activity!!.days.any { it.date == LocalDate.now() && it.done })
        // Selects the last period in TrainingPeriod's order.
        vm.onPeriodSelected(TrainingPeriod.entries.last())
        vm.onExerciseSelected(vm.state.value.exercises.single().id)
        awaitUntil { vm.state.value.progress != null }
        // Squat is the exercise the seeded plan brings.
        assertEquals("Squat", vm.state.value.progress!!.exerciseName)
    }
}
