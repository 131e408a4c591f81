/*
 * Checks workout repair end to end: a workout saved with too few calories is listed as suspect. A
 * matching session is then placed in a fake Health Connect client, and the test asserts that
 * repair sends it again and changes the workout.
 */
package fr.sytavio.lifetrack.data.repair

import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.data.activity.WorkoutDraft
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.health.healthConnectClientOverride
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class WorkoutRepairRepositoryTest : ServerTest() {
    /**
     * The times are relative to now, so the workout always falls inside the last week, whenever
     * the test runs.
     */
    private val end = Instant.now().minus(Duration.ofHours(1))
    private val start = end.minus(Duration.ofHours(1))

    /**
     * The fake client is cleared after each test, so no later test reads from it.
     */
    @After fun release() { healthConnectClientOverride = null }

    @Test
    fun aSuspectWorkoutIsListedAndHealthConnectSessionsAreSentAgain() = runBlocking {
        // A one-hour walk with only 20 kcal, which is below the 60 kcal expected as the minimum,
        // so it is listed as suspect.
        DataModule.activityRepository(context).saveWorkout(null, WorkoutDraft(start, end, "walking", kcal = 20.0))
        val repair = DataModule.workoutRepairRepository(context)
        val suspect = (repair.suspects(RepairPeriod.LAST_WEEK, LocalDate.now()) as DataResult.Success).value.single()
        assertEquals("walking" to 60.0, suspect.sportType to suspect.expectedMinKcal)

        // Only the exercise read permission is granted, which is enough for repair to read
        // sessions.
        val permissions = FakePermissionController(grantAll = false).apply { grantPermissions(setOf(HealthPermissions.READ_EXERCISE)) }
        val client = FakeHealthConnectClient(permissionController = permissions)
        healthConnectClientOverride = client
        // The session has the same start, end and activity as the saved workout, so repair has
        // exactly one match.
        client.insertRecords(
            listOf(ExerciseSessionRecord(start, ZoneOffset.UTC, end, ZoneOffset.UTC, Metadata.manualEntry(), ExerciseSessionRecord.EXERCISE_TYPE_WALKING, exerciseRoute = null)),
        )

        val report = (repair.repair(RepairPeriod.LAST_WEEK, LocalDate.now()) as DataResult.Success).value
        // The single session is sent once and changes exactly one workout.
        assertEquals(1 to 1, report.sent to report.changed)
    }
}
