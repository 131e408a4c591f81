/*
 * Drives WeightViewModel, built through StubLogin, against the stub server. It records, amends and
 * deletes today's weigh-in, plans a weigh-in weekday and checks that today's checklist follows. It
 * also checks that an unparseable weight is refused before any save. Each step waits on the state
 * flow with await, which returns a matching state.
 */
package fr.sytavio.lifetrack.ui.weight

import fr.sytavio.lifetrack.data.weight.ScheduleKind
import fr.sytavio.lifetrack.ui.StubLogin
import fr.sytavio.lifetrack.ui.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeightViewModelTest {
    @get:Rule
    val login = StubLogin()

    /**
     * Each call builds a new view model through the factory with the login's context.
     */
    private fun model() = login.model<WeightViewModel>(WeightViewModel.factory(login.context))

    @Test
    fun `today's weigh-in is recorded, amended, then deleted`() {
        val model = model()
        model.state.await { !it.loading }

        model.onRecordToday()
        // The weight is typed with a decimal comma, "82,4", and stored as 82.4.
        model.onWeightChange("82,4")
        model.onSave()
        val recorded = model.state.await { it.form == null && it.history.size == 1 }.history.single()
        assertEquals(82.4, recorded.weightKg, 0.0)

        model.onRecordToday() // today's entry exists: the form amends it
        assertEquals(recorded.id, model.state.value.form?.id)
        model.onWeightChange("82,1")
        model.onSave()
        // Amending keeps a single entry and changes its weight to 82.1.
        model.state.await { s -> s.form == null && s.history.singleOrNull()?.weightKg == 82.1 }

        model.onAskDelete(model.state.value.history.single())
        model.onConfirmDelete()
        // Deleting waits for the empty history and for saving to end.
        model.state.await { it.history.isEmpty() && !it.saving }
    }

    @Test
    fun `a weekday plan is saved and today's checklist follows it`() {
        val model = model()
        // The first load reads the entries, then the plans, then the checklist.
        model.state.await { !it.loading && it.checklist.items.isNotEmpty() }
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday and is passed to onToggleDay
        // unchanged.
        val today = java.time.LocalDate.now().dayOfWeek.value
        model.onToggleDay(ScheduleKind.WEIGH_IN, today)
        val state = model.state.await { !it.saving && it.schedule(ScheduleKind.WEIGH_IN).isPlanned }
        assertEquals(setOf(today), state.schedule(ScheduleKind.WEIGH_IN).days)
        // The checklist is checked in a separate wait, since it may update after the schedule.
        model.state.await { it.checklist.get(ScheduleKind.WEIGH_IN)?.planned == true }
    }

    @Test
    fun `an unreadable weight is refused without reaching the server`() {
        val model = model()
        model.state.await { !it.loading }
        model.onRecordToday()
        model.onWeightChange("8x")
        model.onSave()
        // The state is read right after onSave without waiting, so the refusal must already show:
        // the form still open, saving false and no weight parsed.
        val state = model.state.value
        assertNotNull(state.form)
        assertEquals(false, state.saving)
        assertNull(state.form?.weightKg)
        // History stays empty once loading ends, so nothing was written.
        assertEquals(0, model.state.await { !it.loading }.history.size)
    }
}
