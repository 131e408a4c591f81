/*
 * Checks the stats repository against the server that ServerTest provides. One weight is logged
 * through the goal repository, and it must come back as the latest raw value of the weekly weight
 * stats and as the dashboard's weightKg. Each other stats kind must answer Success for the range
 * it is given.
 */
package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsRepositoryTest : ServerTest() {

    @Test
    fun eachStatsKindReadsItsRangeAndTheDashboardShowsTheLastWeight() = runBlocking {
        DataModule.goalRepository(context).logWeight(81.5)
        val stats = DataModule.statsRepository(context)

        // The cast throws if weight() returns anything but Success, so a failed read ends the test
        // with an error rather than a failed assertion.
        val weight = (stats.weight(StatsRange.week()) as DataResult.Success).value
        assertEquals(81.5, weight.raw.latest!!, 0.0)
        assertEquals(StatsRange.week(), weight.range)
        assertTrue(stats.nutrition(StatsRange.month()) is DataResult.Success)
        assertTrue(stats.activity(StatsRange.quarter()) is DataResult.Success)
        assertTrue(stats.sleep(StatsRange.week()) is DataResult.Success)
        assertTrue(stats.heartRate(StatsRange.month()) is DataResult.Success)
        assertEquals(81.5, (stats.dashboard() as DataResult.Success).value.weightKg!!, 0.0)
    }
}
