/*
 * Exercises the weight repository on the test server. A weigh-in is recorded, amended and
 * forgotten, with the seven-day listing checked after each write. A weigh-in schedule is saved and
 * read back, and once a weigh-in is recorded it shows in today's checklist as both planned and
 * done. Writes must answer WeightWriteResult.Ok and reads DataResult.Success, or the casts fail
 * the test.
 */
package fr.sytavio.lifetrack.data.weight

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WeightRepositoryTest : ServerTest() {
    /**
     * A getter, so each use asks DataModule again instead of the test holding one instance.
     */
    private val weights get() = DataModule.weightRepository(context)
    private val today = LocalDate.now()

    @Test
    fun aWeighInIsRecordedAmendedAndForgotten() = runBlocking {
        val recorded = (weights.record(WeighInDraft(Instant.now(), 72.4, note = "matin")) as WeightWriteResult.Ok).value
        val amended = (weights.amend(recorded.id, WeighInDraft(weightKg = 72.1)) as WeightWriteResult.Ok).value
        assertEquals(72.1, amended.weightKg, 0.0)
        // The listing holds exactly the amended id, so amending changes the weigh-in in place
        // rather than adding a second one.
        assertEquals(listOf(amended.id), (weights.weighIns(today.minusDays(7), today) as DataResult.Success).value.map { it.id })

        assertEquals(WeightWriteResult.Ok(Unit), weights.forget(recorded.id))
        assertTrue((weights.weighIns(today.minusDays(7), today) as DataResult.Success).value.isEmpty())
    }

    @Test
    fun aScheduleIsSavedAndTodaysChecklistShowsTheWeighIn() = runBlocking {
        // Weekdays 1 to 7 cover the whole week, so today's item is planned whatever day the test
        // runs.
        val every = TrackingSchedule(ScheduleKind.WEIGH_IN, weekdays = (1..7).toList(), enabled = true)
        assertEquals(every, (weights.saveSchedule(every) as WeightWriteResult.Ok).value)
        assertEquals(every, (weights.schedules() as DataResult.Success).value.first { it.kind == ScheduleKind.WEIGH_IN })

        weights.record(WeighInDraft(Instant.now(), 70.0))
        val item = (weights.today() as DataResult.Success).value.get(ScheduleKind.WEIGH_IN)!!
        assertTrue(item.planned && item.done)
    }
}
