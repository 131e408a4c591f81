/*
 * Exercises the activity repository against the stub server that ServerTest starts. It covers
 * three things: daily step totals sent in through the ingest API, the lifecycle of a hand-entered
 * workout, and the steps goal with the calorie calibration settings. Every call goes through the
 * `activity` getter, so each test works with the repository built after its own setup reset.
 */
package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.model.DailyActivityPayload
import fr.sytavio.lifetrack.model.HealthRecordType
import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.sync.net.OkHttpIngestApiClient
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ActivityRepositoryTest : ServerTest() {
    private val activity get() = DataModule.activityRepository(context)

    /**
     * A one-hour walk that ended an hour before the test started, so both instants are in the past
     * and endedAt comes after startedAt.
     */
    private val walk = WorkoutDraft(
        startedAt = Instant.now().minus(Duration.ofHours(2)),
        endedAt = Instant.now().minus(Duration.ofHours(1)),
        sportType = "walking",
        kcal = 250.0,
    )

    @Test
    fun theDayShowsTheTotalsHealthConnectSent() = runBlocking {
        val today = LocalDate.now()
        // The ingest call needs the saved sync configuration, which holds the server URL and a
        // device key made by configureSync. It also needs the bearer authorization of the
        // logged-in session. The record carries today's ISO date string, so day(today) reads back
        // the 8421 steps.
        OkHttpIngestApiClient(authorization = DataModule.bearerAuthorization(context)).ingestHealth(
            configureSync(),
            listOf(HealthRecords.activity(HealthRecordType.STEPS, DailyActivityPayload(today.toString(), steps = 8421))),
        )

        assertEquals(8421, (activity.day(today) as DataResult.Success).value!!.steps)
    }

    @Test
    fun aHandEnteredWorkoutIsListedDeclaredOnATreadmillEditedAndDeleted() = runBlocking {
        assertEquals(WorkoutWriteResult.Ok, activity.saveWorkout(null, walk))
        // single() also checks that exactly one workout exists after the first save.
        val id = (activity.recentWorkouts() as DataResult.Success).value.single().id

        // Declaring the walk as done on a treadmill changes its sport type from "walking" to
        // "treadmill_walk".
        assertEquals(WorkoutWriteResult.Ok, activity.declareTreadmill(id, onTreadmill = true))
        assertEquals("treadmill_walk", (activity.workoutDetail(id) as DataResult.Success).value!!.workout.sportType)
        // A non-null id edits the existing workout instead of adding a second one. Here kcal goes
        // from 250 to 300.
        assertEquals(WorkoutWriteResult.Ok, activity.saveWorkout(id, walk.copy(kcal = 300.0)))
        assertEquals(300.0, (activity.workoutDetail(id) as DataResult.Success).value!!.workout.kcal)

        assertEquals(WorkoutWriteResult.Ok, activity.deleteWorkout(id))
        assertTrue((activity.recentWorkouts() as DataResult.Success).value.isEmpty())
    }

    @Test
    fun theStepsGoalAndTheCalibrationAreSaved() = runBlocking {
        // The setter returns the updated settings and stepsGoal() reads them again, so the two
        // checks together show that the write was stored.
        assertEquals(9000, (activity.setStepsGoal(9000) as DataResult.Success).value!!.stepsGoal)
        assertEquals(9000, (activity.stepsGoal() as DataResult.Success).value!!.stepsGoal)

        assertTrue((activity.setManualFactor(110.0) as DataResult.Success).value!!.isManual)
        assertEquals(ReferenceBasis.TOTAL, (activity.setReferenceBasis(ReferenceBasis.TOTAL) as DataResult.Success).value!!.referenceBasis)

        activity.saveWorkout(null, walk)
        val workoutId = (activity.recentWorkouts() as DataResult.Success).value.single().id
        // Attaches a 320 kcal reference reading to the walk. The result lists all observations,
        // and single() expects exactly one. The 0.0 delta demands exact equality.
        val observation = (activity.saveObservation(workoutId, 320.0, null, null) as DataResult.Success).value!!.observations.single()
        assertEquals(320.0, observation.referenceKcal, 0.0)
        assertTrue((activity.deleteObservation(observation.id) as DataResult.Success).value!!.observations.isEmpty())
    }
}
