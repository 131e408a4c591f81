/*
 * Checks TrainingPlanningViewModel and the planning repository against the stub server. It covers
 * saving availability and reminders and arming an alarm through AndroidReminderPlatform. It also
 * checks that a lead-days change made while a reminder save is held still gets written, and that
 * reminders for another date window are not served from cache once the server is gone.
 * Robolectric's AlarmManager shadow exposes the scheduled alarms.
 */
package fr.sytavio.lifetrack.ui.training

import android.app.AlarmManager
import android.content.Context
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.TrainingPlanningRepository
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrainingPlanningTest {
    private val host = TrainingTestHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun availabilityAndRemindersAreSavedAndTheAlarmArmed() {
        // The plan runs on tomorrow's weekday, so a planned session lies ahead whatever time of
        // day the test runs at.
        host.seedPlan(LocalDate.now().plusDays(1))
        val vm = TrainingPlanningViewModel(DataModule.trainingPlanningRepository(host.context), AndroidReminderPlatform(host.context))
        awaitUntil { vm.state.value.screen != null }

        vm.onWeekdaysCleared()
        // Clearing first makes 5 the only day saved, whatever was there before, so the weekdays
        // list then reads [5].
        vm.onWeekdayToggled(5)
        vm.onAvailabilitySave()
        // draftWeekdays going back to null marks the draft as written.
        awaitUntil { !vm.state.value.busy && vm.state.value.draftWeekdays == null }
        assertEquals(listOf(5), vm.state.value.screen!!.availability.weekdays)

        vm.onRemindersEnabled(true)
        vm.onTimeChosen(LocalTime.of(7, 0))
        awaitUntil { !vm.state.value.busy && vm.state.value.screen!!.reminders.enabled }
        val alarms = shadowOf(host.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The alarm is armed after the save, so it is waited for separately.
        awaitUntil { alarms.scheduledAlarms.isNotEmpty() }
        vm.onLeadDaysChosen(1)
        awaitUntil { !vm.state.value.busy && vm.state.value.screen!!.reminders.leadDays == 1 }
    }

    @Test
    fun aLeadDaysChangeMadeWhileTheReminderSaveRunsIsSavedAfterIt() {
        val real = DataModule.trainingPlanningRepository(host.context)
        val release = CompletableDeferred<Unit>()
        // The first reminder write is held until released; later ones go straight through.
        val held = object : TrainingPlanningRepository by real {
            // Delegation forwards every other repository call to real unchanged; only setReminders
            // is overridden.
            override suspend fun setReminders(enabled: Boolean, time: LocalTime?, leadDays: Int) =
                release.await().let { real.setReminders(enabled, time, leadDays) }
        }
        val vm = TrainingPlanningViewModel(held, AndroidReminderPlatform(host.context))
        awaitUntil { vm.state.value.screen != null }

        vm.onRemindersEnabled(true)
        vm.onTimeChosen(LocalTime.of(7, 0))
        // These three calls run while the first write is held on release, so the lead days of 1
        // arrive during a save.
        vm.onLeadDaysChosen(1)
        release.complete(Unit)
        awaitUntil { !vm.state.value.busy && vm.state.value.draftReminders == null }
        // Reads what the stub server stored, so the check covers the value actually written, not
        // only the view model state.
        assertEquals(1, host.server.accounts.values.single().reminders["lead_days"])
    }

    @Test
    fun remindersOfAnotherWindowAreNotServedFromTheCache() {
        host.seedPlan()
        val repository = DataModule.trainingPlanningRepository(host.context)
        val today = LocalDate.now()
        // A first read for today and tomorrow succeeds while the server is up.
        assertTrue(runBlocking { repository.reminders(today, today.plusDays(1)) } is DataResult.Success)
        host.server.stop()
        // With the server stopped, the window a week later must fail, which shows it is not
        // answered from what the first read cached.
        assertTrue(runBlocking { repository.reminders(today.plusDays(7), today.plusDays(8)) } is DataResult.Failure)
    }
}
