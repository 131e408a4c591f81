package fr.sytavio.lifetrack.reminders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.ReminderKind
import fr.sytavio.lifetrack.data.training.ReminderSchedule

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Receives the training reminder alarm and posts the notification it carries.
 *
 * The alarm carries the notification's text and its minute. A fresh schedule snapshot, read under a
 * time cap, is only used to confirm the reminder still stands; when the read does not finish in time
 * the decision is made from the carried reminder alone. A posted reminder is acknowledged in the
 * repository, and every alarm ends by enqueuing a [TrainingReminderWorker] run, even when delivery
 * failed.
 */
class TrainingReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "fr.sytavio.lifetrack.action.TRAINING_REMINDER") return
        val carried = carriedReminder(intent) ?: run {
            Log.w(TAG, "Reminder alarm without a payload; nothing to say")
            return
        }
        // goAsync must be called before onReceive returns, and the finally block below always
        // calls finish() on it.
        val pending = goAsync()
        val appContext = context.applicationContext
        // A detached scope: the work outlives onReceive, and goAsync keeps the broadcast open until finish().
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            try {
                try {
                    deliver(appContext, carried)
                } catch (t: Throwable) {
                    Log.e(TAG, "Reminder delivery failed", t)
                }
            } finally {
                // The worker run is enqueued outside the delivery guard: a delivery failure must still
                // carry the day forward.
                runCatching { TrainingReminderWorker.enqueueOnce(appContext) }
                // This is reached even when enqueuing throws, because runCatching absorbs the
                // failure; skipping finish() would leave the broadcast open.
                pending.finish()
            }
        }
    }

    private suspend fun deliver(context: Context, carried: ArmedReminder) {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val repository = DataModule.trainingPlanningRepository(context)
        // Capped: this read must settle within the receiver window, not run on an extended budget.
        val fresh = withTimeoutOrNull(REFRESH_BUDGET_MS) {
            // The window runs from today to two days later in the system zone, e.g. the 10th
            // through the 12th.
            repository.reminders(from = today, to = today.plusDays(REFRESH_HORIZON_DAYS))
        }
        // Only a successful, non-stale read counts as a snapshot.
        val snapshot: ReminderSchedule? =
            (fresh as? DataResult.Success<ReminderSchedule>)?.takeIf { it.staleness == null }?.value
        when (val decision = reminderDecision(carried, snapshot, Instant.now())) {
            is ReminderDecision.Skip -> Log.i(TAG, "Reminder not posted: ${decision.reason}")
            is ReminderDecision.Post -> {
                val posted = TrainingReminderNotifications.post(context, decision.occurrence)
                if (!posted) {
                    // Blocked by the system: nothing was shown, so nothing is acknowledged.
                    Log.i(TAG, "Reminder blocked by the system; nothing acknowledged")
                    return
                }
                // If the write does not finish within 3 s, it is cancelled and its result is
                // ignored; the posted notification still stands.
                withTimeoutOrNull(ACK_BUDGET_MS) { repository.acknowledge(decision.occurrence) }
            }
        }
    }

    private fun carriedReminder(intent: Intent): ArmedReminder? {
        val scheduledFor = intent.getLongExtra("scheduled_for", 0L)
        // The payload carries the time as epoch seconds, and a missing extra reads as 0, so 0 or
        // less means there is no payload.
        if (scheduledFor <= 0L) return null
        val title = intent.getStringExtra("title")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // LocalDate.parse throws on a null or malformed day; runCatching turns that into a missing
        // payload instead of a crash.
        val day = runCatching { LocalDate.parse(intent.getStringExtra("session_day")) }.getOrNull()
            ?: return null
        val kind = ReminderKind.of(intent.getStringExtra("kind"))
        return ArmedReminder(
            kind = kind,
            scheduledFor = Instant.ofEpochSecond(scheduledFor),
            sessionDay = day,
            sessionId = intent.getLongExtra("session_id", 0L),
            sessionName = intent.getStringExtra("session_name").orEmpty(),
            title = title,
            body = intent.getStringExtra("body")?.trim()?.takeIf { it.isNotEmpty() },
        )
    }

    private companion object {
        const val TAG = "TrainingReminders"
        // Cap on the schedule snapshot read inside the receiver window.
        const val REFRESH_BUDGET_MS = 5_000L
        // Cap on the acknowledgement write after posting.
        const val ACK_BUDGET_MS = 3_000L
        // Days past today covered by the snapshot read.
        const val REFRESH_HORIZON_DAYS = 2L
    }
}
