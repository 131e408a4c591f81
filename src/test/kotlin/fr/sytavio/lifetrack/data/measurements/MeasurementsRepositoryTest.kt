/*
 * Records a measurement of waist and neck, amends it by setting neck to null, then checks the
 * 30-day history and the month's waist trend. Forgetting the measurement empties the history.
 */
package fr.sytavio.lifetrack.data.measurements

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import fr.sytavio.lifetrack.data.stats.StatsRange
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MeasurementsRepositoryTest : ServerTest() {

    @Test
    fun measurementsAreRecordedAmendedChartedAndForgotten() = runBlocking {
        val measurements = DataModule.measurementsRepository(context)
        val today = LocalDate.now()
        val draft = MeasurementDraft(Instant.now(), mapOf(MeasurementSite.WAIST to 82.0, MeasurementSite.NECK to 38.0))

        val saved = (measurements.record(draft) as MeasurementWriteResult.Ok).value
        // A null value in the amend draft removes that site, so the amended measurement has no
        // neck value.
        val amended = (measurements.amend(saved.id, MeasurementDraft(values = mapOf(MeasurementSite.NECK to null))) as MeasurementWriteResult.Ok).value
        assertNull(amended.values[MeasurementSite.NECK])
        // The amended measurement is the only one in the last 30 days.
        assertEquals(listOf(amended), (measurements.history(today.minusDays(30), today) as DataResult.Success).value)
        assertEquals(82.0, (measurements.trends(StatsRange.month()) as DataResult.Success).value.latest(MeasurementSite.WAIST)!!, 0.0)

        // forget returns Ok(Unit), and the measurement is gone from the history.
        assertEquals(MeasurementWriteResult.Ok(Unit), measurements.forget(saved.id))
        assertTrue((measurements.history(today.minusDays(30), today) as DataResult.Success).value.isEmpty())
    }
}
