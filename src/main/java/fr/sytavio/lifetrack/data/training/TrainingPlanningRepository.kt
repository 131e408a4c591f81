package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate
import java.time.LocalTime

/** Façade du planning d'entraînement : lecture de l'écran, saisies et rappels. */
interface TrainingPlanningRepository {
    /** L'écran de planning. */
    suspend fun planning(): DataResult<PlanningScreen>

    /**
     * Unlike acknowledge, these two writes carry a PlanningScreen in their PlanningWrite rather
     * than Unit.
     */
    suspend fun setAvailability(weekdays: List<Int>): PlanningWrite<PlanningScreen>
    suspend fun setReminders(enabled: Boolean, time: LocalTime?, leadDays: Int): PlanningWrite<PlanningScreen>

    /** Les rappels programmés dans la fenêtre donnée. */
    suspend fun reminders(from: LocalDate, to: LocalDate): DataResult<ReminderSchedule>

    /** Marque un rappel comme vu. */
    suspend fun acknowledge(occurrence: ReminderOccurrence): PlanningWrite<Unit>
}
