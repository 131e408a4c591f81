package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.sync.SyncState

import java.time.LocalDate

import kotlinx.coroutines.flow.StateFlow

/**
 * The daily activity overview, the kcal calibration, and the workouts: the recent workout
 * list, a workout's detail, the treadmill declaration and the hand-entered-workout writes.
 */
interface ActivityRepository {

    /**
     * The default for day() below is evaluated at each call in the system default time zone, so
     * "today" follows the device clock and zone.
     */
    suspend fun days(from: LocalDate, to: LocalDate): DataResult<List<DayActivity>>

    /** one day, today by default */
    suspend fun day(date: LocalDate = LocalDate.now()): DataResult<DayActivity?>

    /**
     * As a StateFlow it always holds a value, and a new collector gets the latest one at once.
     * refreshSyncState returns nothing, so its result shows only through this flow.
     */
    val syncState: StateFlow<SyncState>

    /** re-read the sync state */
    suspend fun refreshSyncState()

    /** kcal calibration against the device's own kcal */
    suspend fun calibration(): DataResult<ActivityCalibration?>

    /** save (or clear, with null) the manual factor */
    suspend fun setManualFactor(referenceKcalPer100: Double?): DataResult<ActivityCalibration?>

    /** delete one observation */
    suspend fun deleteObservation(observationId: Long): DataResult<ActivityCalibration?>

    /** the basis for the hand-entered reference */
    suspend fun setReferenceBasis(basis: ReferenceBasis): DataResult<ActivityCalibration?>

    /** record one reference estimate for a workout */
    suspend fun saveObservation(
        workoutId: Long,
        referenceKcal: Double,
        sportType: String? = null,
        referenceBasis: ReferenceBasis? = null,
    ): DataResult<ActivityCalibration?>

    /** the most recent workouts */
    suspend fun recentWorkouts(limit: Int = DEFAULT_WORKOUT_LIMIT): DataResult<List<Workout>>

    /** one workout's detail */
    suspend fun workoutDetail(workoutId: Long): DataResult<WorkoutDetail?>

    /** declare whether this workout ran on a treadmill */
    suspend fun declareTreadmill(
        workoutId: Long,
        onTreadmill: Boolean,
    ): WorkoutWriteResult

    /** the steps goal */
    suspend fun stepsGoal(): DataResult<StepsGoal?>

    /** save the steps goal */
    suspend fun setStepsGoal(stepsGoal: Int): DataResult<StepsGoal?>

    /** create or edit a hand-entered workout (null id = create) */
    suspend fun saveWorkout(
        workoutId: Long?,
        draft: WorkoutDraft,
    ): WorkoutWriteResult

    /** delete a hand-entered workout */
    suspend fun deleteWorkout(workoutId: Long): WorkoutWriteResult

    /**
     * Kotlin takes default arguments from the interface, and overrides may not redeclare them, so
     * every caller omitting limit gets this value, whatever the implementation.
     */
    companion object {
        const val DEFAULT_WORKOUT_LIMIT = 20
    }
}
