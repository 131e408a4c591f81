/*
 * Shared setup for the training tests. TrainingScreens maps each training destination to its
 * route. TrainingTestHost starts a stub server, installs a fake key store and a synchronous
 * WorkManager, resets DataModule and logs in through the app's auth repository. seedPlan writes an
 * exercise, a session and a plan, and awaitUntil lets a test wait for view model state by running
 * the Robolectric main looper. Tests build the host as a field before their repositories and call
 * stop in @After.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.data.training.ExerciseCategory
import fr.sytavio.lifetrack.data.training.ExerciseDraft
import fr.sytavio.lifetrack.data.training.ExerciseUnit
import fr.sytavio.lifetrack.data.training.PlanDraft
import fr.sytavio.lifetrack.data.training.SessionDraft
import fr.sytavio.lifetrack.data.training.SessionLineDraft
import fr.sytavio.lifetrack.data.training.TrainingSportType
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.ui.navigation.LifeTrackApp
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.navigation.LifeTrackScreens
import fr.sytavio.lifetrack.ui.navigation.rememberLifeTrackNavigator
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue

/** The training destinations as MainActivity hands them to LifeTrackApp. */
internal val TrainingScreens = LifeTrackScreens(
    activity = { n, m -> TrainingTodayRoute(n, m) },
    training = { n, m -> TrainingDetailRoute(n, m) },
    trainingLive = { n, m -> TrainingLiveRoute(n, m) },
    trainingPlanning = { n, m -> TrainingPlanningRoute(n, m) },
    trainingProgram = { n, m -> TrainingProgramRoute(n, m) },
    trainingPlanEditor = { n, m, id -> TrainingPlanEditorRoute(n, m, id) },
    trainingSessions = { n, m -> TrainingSessionsRoute(n, m) },
    trainingSessionEditor = { n, m, id -> TrainingSessionEditorRoute(n, m, id) },
    trainingHistory = { n, m -> TrainingHistoryRoute(n, m) },
    trainingEquipment = { n, m -> TrainingEquipmentRoute(n, m) },
    trainingEquipmentEditor = { n, m, id -> TrainingEquipmentEditorRoute(n, m, id) },
)

/**
 * A signed-in app against the stub server: the server URL and account go through the app's own
 * login, and the routes run inside LifeTrackApp.
 */
internal class TrainingTestHost {
    val context: Context = ApplicationProvider.getApplicationContext()
    // The server starts as the host is constructed and stays up until stop.
    val server = LifeTrackStubServer().start()
    // Set only by show; reading it before show throws.
    lateinit var navigator: LifeTrackNavigator

    init {
        FakeAndroidKeyStore.install()
        // SynchronousExecutor runs WorkManager jobs on the calling thread, so scheduled work
        // finishes inside the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        DataModule.reset()
        server.addAccount("ana@example.org", "secret")
        // allowCleartext = true lets the login use the stub server's URL.
        val login = runBlocking {
            DataModule.authRepository(context).logIn(server.url, "ana@example.org", "secret", allowCleartext = true)
        }
        // The login result becomes the failure message, so a refused login shows why.
        assertTrue("$login", login is LoginResult.Success)
    }

    // A getter, so each read asks DataModule again instead of keeping one instance.
    val catalog get() = DataModule.trainingCatalogRepository(context)

    fun show(compose: ComposeContentTestRule, open: LifeTrackNavigator.() -> Unit) {
        compose.setContent {
            // The navigator is created inside composition and kept in the field, so show and the
            // tests can drive it afterwards.
            navigator = rememberLifeTrackNavigator()
            LifeTrackApp(screens = TrainingScreens, navigator = navigator)
        }
        // The open block runs on the UI thread after the content is set; waitForIdle then lets the
        // navigation settle.
        compose.runOnUiThread { navigator.open() }
        compose.waitForIdle()
    }

    fun seedPlan(day: LocalDate = LocalDate.now(), exercise: String = "Squat"): Long = seedPlan(context, day, exercise)

    // Casts to Success; any other DataResult fails the test with a ClassCastException.
    fun <T> value(result: DataResult<T>): T = (result as DataResult.Success).value

    // Called from each test's @After, so the next test's host starts without the previous server
    // or keys.
    fun stop() {
        server.stop()
        FakeAndroidKeyStore.clear()
    }
}

/** An exercise, a session holding it and a plan running it on [day]'s weekday; returns the session id. */
internal fun seedPlan(context: Context, day: LocalDate = LocalDate.now(), exercise: String = "Squat"): Long = runBlocking {
    val catalog = DataModule.trainingCatalogRepository(context)
    // Each write result is cast to TrainingWriteResult.Ok, so a refused write fails the seeding at
    // once. The exercise is counted in reps and gets the first sport type.
    val ex = (catalog.saveExercise(
        null,
        ExerciseDraft(exercise, ExerciseCategory.STRENGTH, null, ExerciseUnit.REPS, listOf(TrainingSportType.entries.first()), null),
    ) as TrainingWriteResult.Ok).value
    val session = (catalog.createSession(
        SessionDraft("Séance A", null, listOf(SessionLineDraft(null, ex.id, ex.name, targetSets = 3, targetReps = 10))),
    ) as TrainingWriteResult.Ok).value
    // The plan starts a week before day. Its map key is the weekday counted from 0:
    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so a Wednesday gives key 2.
    catalog.createPlan(PlanDraft("Programme", day.minusDays(7), null, null, mapOf(day.dayOfWeek.value - 1 to session.id)))
    // The session id is the value of runBlocking, and so the value seedPlan returns.
    session.id
}

/** Runs the main looper until [condition] holds (view models resume there after each network call). */
internal fun awaitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The deadline is fixed once, before the first try.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling the main looper runs the work posted there, where view models resume, before the
        // condition is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so one met on the last pass still counts;
        // past the deadline, check throws an IllegalStateException.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // The 20 ms pause lets background threads, such as network calls, make progress between
        // passes.
        Thread.sleep(20)
    }
}
