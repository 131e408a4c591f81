/*
 * Keeps a small fixed set of wake-up alarms in step with the training reminders the repository
 * reports for the next fifteen days. rearm reads that window, turns it into ArmedReminder values
 * through alarmsToArm and hands them to arm, which first cancels every slot and then arms one
 * broadcast per slot. Each slot is a PendingIntent keyed by REQUEST_BASE plus its index. The
 * explicit intent built by fireIntent is used both to arm slots and to find them for cancelling,
 * so the two paths stay in step. The alarm carries the reminder data as extras for
 * TrainingReminderReceiver.
 */
package fr.sytavio.lifetrack.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.core.content.getSystemService
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.ReminderSchedule
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

internal object TrainingReminderScheduler {

    private const val TAG = "TrainingReminders"

    /**
     * Slot request codes run from REQUEST_BASE to REQUEST_BASE + ALARM_SLOTS - 1; they are what
     * tell the otherwise equal slot intents apart.
     */
    private const val REQUEST_BASE = 4410

    /**
     * The action and the EXTRA keys below are public so the receiver can read back what
     * pendingIntent writes.
     */
    const val ACTION_FIRE: String = "fr.sytavio.lifetrack.action.TRAINING_REMINDER"

    const val EXTRA_KIND: String = "kind"

    const val EXTRA_SCHEDULED_FOR: String = "scheduled_for"

    const val EXTRA_SESSION_DAY: String = "session_day"

    const val EXTRA_SESSION_ID: String = "session_id"

    const val EXTRA_SESSION_NAME: String = "session_name"

    const val EXTRA_TITLE: String = "title"

    const val EXTRA_BODY: String = "body"

    /**
     * If today is day D in the given zone, the repository is asked for reminders from D to D plus
     * this many days.
     */
    private const val HORIZON_DAYS = 15L

    /**
     * Reads the reminder window and brings the armed alarms in line with it. A read failure leaves
     * whatever is armed in place; an arm failure for a single alarm does not stop the others.
     */
    suspend fun rearm(
        context: Context,
        zone: ZoneId = ZoneId.systemDefault(),
    ): ArmResult {
        val appContext = context.applicationContext
        val today = LocalDate.now(zone)
        val repository = DataModule.trainingPlanningRepository(appContext)
        val reminders = repository.reminders(today, today.plusDays(HORIZON_DAYS))
        // Anything but Success returns before cancelAll runs, so the previously armed alarms keep
        // firing.
        if (reminders !is DataResult.Success<ReminderSchedule>) {
            Log.i(TAG, "Reminder window unreadable; existing alarms left in place")
            return ArmResult(read = false)
        }
        return arm(appContext, alarmsToArm(reminders.value, Instant.now()))
    }

    fun arm(
        context: Context,
        reminders: List<ArmedReminder>,
    ): ArmResult {
        val appContext = context.applicationContext
        // Without an AlarmManager nothing is cancelled or armed, and the result reports zero
        // alarms and no exact scheduling.
        val alarmManager = appContext.getSystemService<AlarmManager>()
            ?: return ArmResult(read = true, armed = 0, exact = false)
        // Always start from empty: every slot is cancelled before the new set is armed.
        cancelAll(appContext, alarmManager)
        // Only the empty case also calls TrainingReminderNotifications.cancel; exact is still
        // checked so the result reports the permission state.
        if (reminders.isEmpty()) {
            TrainingReminderNotifications.cancel(appContext)
            return ArmResult(read = true, armed = 0, exact = canScheduleExact(appContext))
        }
        val exact = canScheduleExact(appContext)
        // Only the first four reminders get an alarm slot.
        reminders.take(ALARM_SLOTS).forEachIndexed { index, reminder ->
            val pending = pendingIntent(appContext, index, reminder) ?: return@forEachIndexed
            val triggerAtMillis = reminder.scheduledFor.toEpochMilli()
            // From Android 12 on, an exact alarm can throw SecurityException if the permission is
            // withdrawn after canScheduleExact; the failure is logged and the loop goes on.
            runCatching {
                if (exact) {
                    AlarmManagerCompat.setExactAndAllowWhileIdle(
                        alarmManager,
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMillis,
                        pending,
                    )
                } else {
                    // Without exact permission the system may defer the alarm, though it is still
                    // allowed to fire while the device is idle.
                    AlarmManagerCompat.setAndAllowWhileIdle(
                        alarmManager,
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMillis,
                        pending,
                    )
                }
            }.onFailure { cause ->
                Log.w(TAG, "Could not arm reminder ${reminder.slotKey}", cause)
            }
        }
        // armed is min(reminders.size, ALARM_SLOTS), so with more reminders than slots it equals
        // ALARM_SLOTS.
        return ArmResult(
            read = true,
            armed = minOf(reminders.size, ALARM_SLOTS),
            exact = exact,
        )
    }

    /**
     * Clears every slot when an AlarmManager is available, and calls
     * TrainingReminderNotifications.cancel in either case.
     */
    fun cancelAll(context: Context) {
        val appContext = context.applicationContext
        appContext.getSystemService<AlarmManager>()?.let { alarmManager -> cancelAll(appContext, alarmManager) }
        TrainingReminderNotifications.cancel(appContext)
    }

    /**
     * Below Android 12 exact alarms need no runtime grant; from 12 on, a missing AlarmManager or a
     * throwing check yields false.
     */
    fun canScheduleExact(context: Context): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else {
            context.applicationContext
                .getSystemService<AlarmManager>()
                ?.let { alarmManager ->
                    runCatching { alarmManager.canScheduleExactAlarms() }.getOrDefault(false)
                }
                ?: false
        }

    private fun cancelAll(
        context: Context,
        alarmManager: AlarmManager,
    ) {
        // This bound must match the take(ALARM_SLOTS) in arm, or extra slots would outlive a re-arm.
        for (index in 0 until ALARM_SLOTS) {
            // FLAG_NO_CREATE returns the slot's existing PendingIntent or null; matching compares
            // request code, action and component but not extras, so a bare fireIntent finds slots
            // armed with full extras.
            val pending = PendingIntent.getBroadcast(
                context,
                REQUEST_BASE + index,
                fireIntent(context),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            ) ?: continue
            runCatching { alarmManager.cancel(pending) }
            // Cancelling the PendingIntent as well as the alarm makes a later FLAG_NO_CREATE
            // lookup for this slot return null.
            pending.cancel()
        }
    }

    /**
     * The reminder's details ride on the intent as extras for the receiver.
     */
    private fun pendingIntent(
        context: Context,
        slot: Int,
        reminder: ArmedReminder,
    ): PendingIntent? =
        runCatching {
            val intent = fireIntent(context).apply {
                putExtra(EXTRA_KIND, reminder.kind.wire)
                // Sent as epoch seconds, while the alarm trigger in arm uses epoch milliseconds.
                putExtra(EXTRA_SCHEDULED_FOR, reminder.scheduledFor.epochSecond)
                // LocalDate.toString gives the ISO-8601 date form.
                putExtra(EXTRA_SESSION_DAY, reminder.sessionDay.toString())
                putExtra(EXTRA_SESSION_ID, reminder.sessionId)
                putExtra(EXTRA_SESSION_NAME, reminder.sessionName)
                putExtra(EXTRA_TITLE, reminder.title)
                // With no body the extra is absent rather than set to null.
                reminder.body?.let { body -> putExtra(EXTRA_BODY, body) }
            }
            // FLAG_UPDATE_CURRENT overwrites the extras of any PendingIntent still held for this
            // slot, so the receiver gets the newest reminder; any throw while building yields
            // null.
            PendingIntent.getBroadcast(
                context,
                REQUEST_BASE + slot,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }.getOrNull()

    private fun fireIntent(context: Context): Intent =
        Intent(context, TrainingReminderReceiver::class.java).setAction(ACTION_FIRE)
}
