/*
 * Records one weigh-in, opens the stats on the month range by default, then switches to the week
 * and quarter ranges. For each range it checks the day count and the current weight, and it
 * finally toggles the data table.
 */
package fr.sytavio.lifetrack.ui.stats

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.weight.WeighInDraft
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsViewModelTest {
    @get:Rule
    val login = StubLogin()

    @Test
    fun `the 7, 30 and 90-day ranges load and the data table can be shown`() {
        runBlocking {
            // Recorded an hour ago and before the model exists, so every range includes it.
            DataModule.weightRepository(login.context).record(WeighInDraft(Instant.now().minusSeconds(3600), 81.2))
        }
        val model = login.model<StatsViewModel>(StatsViewModel.factory(login.context))
        var state = model.state.await { !it.loading }
        assertEquals(StatsPeriod.MONTH, state.period)
        assertTrue(state.hasWeight)

        for (period in listOf(StatsPeriod.WEEK, StatsPeriod.QUARTER)) {
            model.onSelectPeriod(period)
            state = model.state.await { it.period == period && !it.loading }
            // The range covers exactly the period's number of days.
            assertEquals(period.days.toInt(), dayCount(state.range))
            assertEquals(81.2, state.currentWeightKg!!, 0.0)
        }

        model.onToggleData()
        // The table toggle is read at once, with no wait.
        assertTrue(model.state.value.showData)
    }
}
