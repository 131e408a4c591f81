package fr.sytavio.lifetrack.data.weight

import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate

/**
 * Weight tracker: record / amend / forget weigh-ins, read the history + today's checklist, and keep
 * the tracking schedules.
 */
interface WeightRepository {
    suspend fun weighIns(from: LocalDate, to: LocalDate): DataResult<List<WeighIn>>

    /**
     * Reads stay on DataResult.
     */
    suspend fun schedules(): DataResult<List<TrackingSchedule>>

    suspend fun today(): DataResult<TodayChecklist>

    /**
     * Writes return WeightWriteResult, not DataResult, so a refusal can carry a message for the
     * user.
     */
    suspend fun record(draft: WeighInDraft): WeightWriteResult<WeighIn>

    suspend fun amend(id: Long, draft: WeighInDraft): WeightWriteResult<WeighIn>

    suspend fun forget(id: Long): WeightWriteResult<Unit>

    suspend fun saveSchedule(schedule: TrackingSchedule): WeightWriteResult<TrackingSchedule>
}
