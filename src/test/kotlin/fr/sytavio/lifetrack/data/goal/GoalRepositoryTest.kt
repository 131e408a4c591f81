/*
 * Tests goals. No goal is active before one is saved. Saving takes the start weight from the last
 * logged weight, and the active goal reports that same goal with a trend of 84 from the single
 * weigh-in.
 */
package fr.sytavio.lifetrack.data.goal

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GoalRepositoryTest : ServerTest() {

    @Test
    fun aGoalIsSetFromTheLoggedWeightAndBecomesActive() = runBlocking {
        val goals = DataModule.goalRepository(context)
        assertNull((goals.activeGoal() as DataResult.Success).value)

        goals.logWeight(84.0)
        // Aims at 78 from the logged 84, losing 0.5 kg a week.
        val saved = (goals.save(GoalDraft(GoalMode.WEEKLY_RATE, 78.0, weeklyRateKg = 0.5)) as DataResult.Success).value
        assertEquals(84.0, saved.startWeightKg, 0.0)

        val active = (goals.activeGoal() as DataResult.Success).value!!
        assertEquals(saved, active.goal)
        assertEquals(84.0, active.trendWeightKg!!, 0.0)
    }
}
