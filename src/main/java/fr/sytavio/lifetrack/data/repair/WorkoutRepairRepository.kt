package fr.sytavio.lifetrack.data.repair

import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate

/**
 * Data contract for the on-demand workout repair: detection of suspect
 * workouts and the repair itself.
 */
interface WorkoutRepairRepository {

    /**
     * Lists the suspect workouts in [period].
     */
    suspend fun suspects(period: RepairPeriod, today: LocalDate): DataResult<List<SuspectWorkout>>

    /**
     * Runs the repair over [period] and returns its report.
     */
    suspend fun repair(period: RepairPeriod, today: LocalDate): DataResult<RepairReport>
}
