/*
 * Drives ActivityViewModel, built from its own factory through the StubLogin rule, against a stub
 * server with one logged-in account, and waits on its state flow for each outcome. Watch data goes
 * in through the stub's ingest and last night's figures through the local health store. Health
 * Connect is replaced by a fake client, and WorkManager runs synchronously. The tests cover
 * today's summary, hand-entered workouts, a walk's detail, the steps goal, calibration and a
 * manual sync. The process-wide sync repository is dropped before and after each test, and the
 * update repository after each one.
 */
package fr.sytavio.lifetrack.ui.activity

import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.stubs.ingest
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import fr.sytavio.lifetrack.sync.health.healthConnectClientOverride
import fr.sytavio.lifetrack.sync.newDeviceKey
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import fr.sytavio.lifetrack.update.UpdateModule
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityViewModelTest {
    @get:Rule
    val login = StubLogin()

    /**
     * Today in the app's wire zone rather than the device's, so it can be compared with the date
     * the state reports.
     */
    private val today = LocalDate.now(WireFormats.DEFAULT_ZONE)

    @Before fun healthConnect() {
        // The synchronous executor runs WorkManager jobs on the thread that enqueues them, so
        // their effects are in place by the time the state is polled.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            login.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        // Cleared before the model is built, so the model picks up a fresh sync repository instead
        // of one a previous test left behind.
        ServiceLocator.overrideSyncRepository(null)
        // Every Health Connect call in this class goes to a fake client instead of the platform.
        healthConnectClientOverride = FakeHealthConnectClient()
    }

    @After fun reset() {
        // The local health store outlives a test; without this, days put in by one test would show
        // up as last night's figures in the next.
        SyncModule.healthLocalStore(login.context).clear()
        healthConnectClientOverride = null
        // The sync repository and the update check riding it are process-wide: dropped so the
        // next test builds its own.
        ServiceLocator.overrideSyncRepository(null)
        UpdateModule.overrideRepository(null)
    }

    private fun watch(type: String, data: Map<String, Any?>, id: String) {
        // Ingests the record under the stub's only account, as the watch would upload it, with the
        // given id attached.
        login.server.ingest(login.server.accounts.values.first(), type, data.toMutableMap(), id)
    }

    /** A walk recorded by the watch one hour ago. */
    private fun walk(): Long {
        // The walk ends an hour ago and starts 3000 s (50 minutes) before that, so it lies wholly
        // in the past.
        val end = Instant.now().minusSeconds(3600)
        watch(
            "exercise_session",
            mapOf("start_time" to end.minusSeconds(3000).toString(), "end_time" to end.toString(), "exercise_type" to "walking", "energy_kcal" to 210.0),
            "walk-1",
        )
        // single() also asserts that the ingest produced exactly one workout on the server. Its
        // key is the id the detail test opens.
        return login.server.accounts.values.first().workouts.keys.single()
    }

    /**
     * Built in StubLogin's own ViewModelStore, which the rule clears after the test.
     */
    private fun model() = login.model<ActivityViewModel>(ActivityViewModel.factory(login.context))

    @Test
    fun `today's figures, the energy card, last night's snapshot and the recent workouts are shown`() {
        watch("steps", mapOf("day" to today.toString(), "steps" to 6400), "steps-1")
        walk()
        SyncModule.healthLocalStore(login.context)
            .putDays(listOf(DailyHealthSummary(today.toString(), sleepMinutes = 430, heartRateResting = 54)))
        // Waits until loading is over and both today's figures and the workouts are in, whatever
        // order they arrive in.
        val state = model().state.await { !it.loading && it.today != null && it.workouts.isNotEmpty() }
        assertEquals(6400, state.today?.steps)
        assertEquals(430, state.lastNight?.sleepMinutes)
        assertEquals(54, state.heartRateToday?.heartRateResting)
        assertTrue(state.energy != null)
        assertEquals(today, state.date)
        // The clock the ages count from is set, not left at the epoch.
        assertNotEquals(Instant.EPOCH, state.now)
    }

    @Test
    fun `a hand-entered workout is added, edited and deleted, and an unreadable time is refused`() {
        val model = model()
        model.state.await { !it.loading }

        model.onWorkoutEditorOpened(null)
        // "7h" is not an accepted time, so the save is expected to flag a time error on the
        // still-open form.
        model.onWorkoutFormChange { copy(start = "7h", end = "07:45") }
        model.onWorkoutSave()
        assertTrue(model.state.value.workoutForm!!.showsTimeError)

        // Only the start is corrected and the end stays 07:45, so the saved workout spans 45
        // minutes with 250 kcal.
        model.onWorkoutFormChange { copy(start = "07:00", kcal = "250") }
        model.onWorkoutSave()
        val added = model.state.await { it.workoutForm == null && it.workouts.size == 1 }.workouts.single()
        assertEquals(250.0, added.kcal!!, 0.0)

        // Opening the editor on the existing workout loads it into the form. Only kcal changes, so
        // the save must edit rather than add, and a single workout remains.
        model.onWorkoutEditorOpened(added)
        model.onWorkoutFormChange { copy(kcal = "260") }
        model.onWorkoutSave()
        model.state.await { s -> s.workoutForm == null && s.workouts.singleOrNull()?.kcal == 260.0 }

        model.onWorkoutEditorOpened(model.state.value.workouts.single())
        // Deletion takes two steps, a request and then a confirmation. The form closes and the
        // list empties only after the second.
        model.onWorkoutDeleteRequested()
        model.onWorkoutDeleteConfirmed()
        model.state.await { it.workoutForm == null && it.workouts.isEmpty() }
    }

    @Test
    fun `a walk's detail opens and takes a treadmill declaration`() {
        val id = walk()
        val model = model()
        model.state.await { it.workouts.isNotEmpty() }
        // Opened by the server key read in walk(), not by the ingest id.
        model.onWorkoutDetailOpened(id)
        model.state.await { it.workoutDetail?.loading == false }
        // Declaring a treadmill is expected to turn the detail's sport type into treadmill_walk.
        model.onWorkoutTreadmillDeclared(true)
        model.state.await { it.workoutDetail?.workout?.sportType == "treadmill_walk" }
    }

    @Test
    fun `the steps goal is set from its sheet`() {
        val model = model()
        // Waiting for a goal first means the sheet opens on a loaded value.
        model.state.await { it.stepsGoal != null }
        model.onStepsGoalOpened()
        // Typed with a space between digit groups; the saved goal is expected to be 12_000.
        model.onStepsGoalChanged("12 000")
        model.onStepsGoalSave()
        model.state.await { it.stepsGoalForm == null && it.stepsGoal?.stepsGoal == 12_000 }
    }

    @Test
    fun `calibration takes an observation, a reference basis, a manual factor, and drops the observation`() {
        walk()
        val model = model()
        // Waits for the walk to appear as a calibration candidate before the form is opened.
        model.state.await { it.calibration?.candidates?.isNotEmpty() == true }

        model.onCalibrationOpened()
        // A reference of 260 is saved as one observation, whose id is kept so it can be dropped at
        // the end.
        model.onCalibrationReferenceChanged("260")
        model.onCalibrationSave()
        val observation = model.state.await { it.calibrationForm == null && it.calibration?.observations?.size == 1 }
            .calibration!!.observations.single()

        model.onReferenceBasisSet(ReferenceBasis.ACTIVE)
        model.state.await { it.calibration?.referenceBasis == ReferenceBasis.ACTIVE }

        model.onCalibrationOpened()
        // The manual value is expected back as 110.0 in manualReferenceKcalPer100.
        model.onCalibrationManualChanged("110")
        model.onCalibrationManualSave()
        model.state.await { it.calibrationForm == null && it.calibration?.manualReferenceKcalPer100 == 110.0 }

        // Like workout deletion, dropping an observation needs a request and then a confirmation.
        model.onObservationDropRequested(observation.id)
        model.onObservationDropConfirmed()
        model.state.await { it.calibration?.observations?.isEmpty() == true }
    }

    @Test
    fun `sync now runs from the activity panel and its state reaches the panel`() {
        runBlocking {
            // A configuration with a fresh device key, and with cleartext allowed as in the login,
            // is stored before the model exists.
            EncryptedConfigurationStore(login.context)
                .write(SyncConfiguration(login.server.url, login.server.newDeviceKey(), allowCleartext = true))
        }
        val model = model()
        model.onResume() // as the route does on each resume: the sync state is read again
        // configured is only expected to be true once onResume has read the stored configuration.
        model.state.await { !it.loading && it.sync.configured }
        model.onSyncNow()
        // The run's own state (its attempt and outcome) reaches the panel, and Sync now is offered
        // again once it is over.
        val state = model.state.await { !it.syncing && it.sync.lastOutcome != null }
        // Once syncing is back to false, the attempt time is set and canSyncNow is expected to be
        // true again.
        assertTrue(state.sync.lastAttemptAt != null && state.canSyncNow)
    }
}
