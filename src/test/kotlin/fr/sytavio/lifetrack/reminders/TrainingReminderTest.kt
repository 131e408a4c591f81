/*
 * Runs the reminder scheduler and the app's receivers under Robolectric. Five reminders are armed
 * and only four alarms are scheduled. Firing the earliest alarm ends in a notification whose tap
 * opens the live training action, and leaves one one-off reminder work. A boot broadcast enqueues
 * both the periodic and the one-off reminder work.
 */
package fr.sytavio.lifetrack.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.data.training.ReminderKind
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrainingReminderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The shadow AlarmManager, whose scheduledAlarms list what arm() registered.
     */
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * The fake keystore, a WorkManager that runs work on the calling thread, and the notification
     * grant are set up before each test, ahead of any receiver or worker.
     */
    @Before fun setUp() {
        FakeAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Reminders differ only in delay and session id, so whichever one fires, the posted title is
     * the same.
     */
    private fun reminder(inSeconds: Long, sessionId: Long) = ArmedReminder(
        ReminderKind.SESSION_DAY, Instant.now().plusSeconds(inSeconds), LocalDate.now(), sessionId,
        "Haut du corps", "Séance : Haut du corps", "Prévue aujourd’hui.",
    )

    @Test
    fun anArmedReminderFiresIntoANotificationThatOpensTheLiveSession() {
        val armed = TrainingReminderScheduler.arm(context, (1..5L).map { reminder(60 * it, it) })

        // Five reminders a minute apart go in; both the reported count and the shadow's alarms
        // stop at four.
        assertEquals(4, armed.armed)
        assertEquals(4, alarms.scheduledAlarms.size)

        // The alarm fires; with no account the plan cannot be read, so the armed copy is posted.
        alarms.scheduledAlarms.minBy { it.triggerAtTime }.operation!!.send()
        // Idling the main looper delivers the alarm's broadcast. The notification may still arrive
        // later, so its appearance is polled for against a ten-second deadline.
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val deadline = System.currentTimeMillis() + 10_000
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        val posted = notifications.getNotification(TrainingReminderNotifications.NOTIFICATION_ID)
        assertEquals("Séance : Haut du corps", shadowOf(posted).contentTitle)
        assertEquals("fr.sytavio.lifetrack.action.SHOW_TRAINING_LIVE", shadowOf(posted.contentIntent).savedIntent.action)
        // The one-off work is also enqueued asynchronously, so the same deadline bounds this wait.
        while (WorkManager.getInstance(context).getWorkInfosForUniqueWork(TrainingReminderWorker.ONCE_WORK_NAME).get().isEmpty() &&
            System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(TrainingReminderWorker.ONCE_WORK_NAME).get().size)
    }

    @Test
    fun afterABootTheRemindersAreScheduledAgain() {
        // setPackage makes the broadcast explicit to the app's own receiver; idling the looper
        // then delivers it.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()

        val works = WorkManager.getInstance(context)
        assertEquals(1, works.getWorkInfosForUniqueWork(TrainingReminderWorker.PERIODIC_WORK_NAME).get().size)
        assertEquals(1, works.getWorkInfosForUniqueWork(TrainingReminderWorker.ONCE_WORK_NAME).get().size)
    }
}
