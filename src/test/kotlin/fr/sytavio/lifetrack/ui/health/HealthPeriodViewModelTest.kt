/*
 * Checks the health period detail model against the stub server through a signed-in login rule.
 * One test stores a single sleep session and walks every period. The other asks for a quarter of
 * heart rate and checks how many days its range covers.
 */
package fr.sytavio.lifetrack.ui.health

import fr.sytavio.lifetrack.stubs.ingest
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthPeriodViewModelTest {
    @get:Rule
    val login = StubLogin()

    private fun model(kind: HealthPeriodKind) =
        login.model<HealthPeriodViewModel>(HealthPeriodViewModel.factory(login.context, kind))

    @Test
    fun `sleep detail reads last night over each period`() {
        // Waking four hours ago puts the whole eight-hour night inside even the shortest period,
        // so each period should count exactly one tracked night.
        val wake = Instant.now().minusSeconds(4 * 3600)
        login.server.ingest(
            login.server.accounts.values.first(), "sleep_session",
            mutableMapOf("start_time" to wake.minusSeconds(8 * 3600).toString(), "end_time" to wake.toString(), "duration_s" to 8 * 3600, "asleep_s" to 7 * 3600),
            "night-1",
        )
        val model = model(HealthPeriodKind.SLEEP)
        for (period in HealthPeriod.entries) {
            model.onPeriodSelected(period)
            val state = model.state.await { it.period == period && !it.loading && it.sleep != null }
            assertEquals(1, state.sleep!!.kpis.trackedNights)
        }
    }

    @Test
    fun `heart-rate detail loads its period`() {
        val model = model(HealthPeriodKind.HEART_RATE)
        model.onPeriodSelected(HealthPeriod.QUARTER)
        val state = model.state.await { it.period == HealthPeriod.QUARTER && !it.loading && it.heartRate != null }
        // The range includes both ends, hence the added day: a from and a to on the same date
        // count as one day.
        assertEquals(HealthPeriod.QUARTER.days, java.time.temporal.ChronoUnit.DAYS.between(state.range.from, state.range.to) + 1)
    }
}
