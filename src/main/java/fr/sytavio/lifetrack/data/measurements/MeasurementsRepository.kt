package fr.sytavio.lifetrack.data.measurements

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.stats.StatsRange
import java.time.LocalDate

/**
 * The body-measurements face. Reads return a [DataResult]; writes return a [MeasurementWriteResult].
 */
interface MeasurementsRepository {
    /**
     * The measurement history between two dates, both bounds given by the caller.
     */
    suspend fun history(
        from: LocalDate,
        to: LocalDate,
    ): DataResult<List<BodyMeasurement>>

    /** The trend for [range] — see [MeasurementTrends]. */
    suspend fun trends(range: StatsRange): DataResult<MeasurementTrends>

    /** Saves a fresh recording. */
    suspend fun record(draft: MeasurementDraft): MeasurementWriteResult<BodyMeasurement>

    /** Replaces the recording keeping [id] with [draft]. */
    suspend fun amend(
        id: Long,
        draft: MeasurementDraft,
    ): MeasurementWriteResult<BodyMeasurement>

    /** Removes one recording. */
    suspend fun forget(id: Long): MeasurementWriteResult<Unit>
}
