/*
 * Implements ReminderPlatform for Android: the two permission checks go straight to the
 * notification and scheduler helpers, while every arm, cancel or upkeep call is wrapped in
 * runCatching, so any exception is dropped and the caller learns nothing of it. The permission
 * request is a swappable callback that does nothing until attach supplies one.
 */
package fr.sytavio.lifetrack.ui.training

import android.content.Context
import fr.sytavio.lifetrack.reminders.TrainingReminderNotifications
import fr.sytavio.lifetrack.reminders.TrainingReminderScheduler
import fr.sytavio.lifetrack.reminders.TrainingReminderWorker

/** Android reminders, backed by the alarm scheduler and the upkeep worker; failures are swallowed. */
class AndroidReminderPlatform(
    private val context: Context,
    /** Replaced through [attach]; until then, asking does nothing. */
    private var requestPermission: () -> Unit = {},
) : ReminderPlatform {

    fun attach(request: () -> Unit) {
        requestPermission = request
    }

    override fun notificationsAllowed(): Boolean = TrainingReminderNotifications.areAllowed(context)

    override fun exactAlarmsAllowed(): Boolean = TrainingReminderScheduler.canScheduleExact(context)

    override fun requestNotificationPermission() = requestPermission()

    override suspend fun rearm() {
        runCatching { TrainingReminderScheduler.rearm(context) }
    }

    // Each cancel has its own runCatching, so if cancelling the alarms throws, the worker is still
    // cancelled.
    override fun disarm() {
        runCatching { TrainingReminderScheduler.cancelAll(context) }
        runCatching { TrainingReminderWorker.cancel(context) }
    }

    override fun scheduleUpkeep() {
        runCatching { TrainingReminderWorker.schedulePeriodic(context) }
    }
}
