package fr.sytavio.lifetrack.sync.work

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.SyncPhase

/**
 * Builds the notification shown while a full-history import runs in the
 * foreground.
 *
 * The notification is deliberately low-importance: this is a background data
 * transfer, not something that should beep at the user.
 */
public object SyncNotifications {

    /** Stable id for the full-history import notification. */
    public const val FULL_HISTORY_NOTIFICATION_ID: Int = 4201

    /**
     * Keep this stable. A new id creates a separate channel, and the user's settings stay on the
     * old one.
     */
    public const val CHANNEL_ID: String = "lifetrack-sync"

    /**
     * Creates the channel on first use. Safe to call repeatedly: NotificationManager
     * ignores re-creation of an existing channel with identical settings.
     */
    public fun ensureChannel(context: Context) {
        // Without a NotificationManager no channel is created, but callers still build the
        // notification.
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return

        // After the first creation, later calls cannot raise this importance. Only the name and
        // description are updated.
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.sync_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = context.getString(R.string.sync_channel_description)
            setShowBadge(false)
        }

        manager.createNotificationChannel(channel)
    }

    /**
     * Builds the current progress notification for the full-history import.
     *
     * @param phase current step, used to pick the text.
     * @param current progress so far.
     * @param total progress maximum (0 or less renders indeterminate).
     */
    public fun fullHistory(
        context: Context,
        phase: SyncPhase,
        current: Int,
        total: Int,
    ): Notification {
        // On releases with channels, a notification posted to a channel that does not exist is not
        // shown.
        ensureChannel(context)

        val titleRes = R.string.sync_import_title
        // Any other phase, including ones added later, shows the finishing text.
        val textRes = when (phase) {
            SyncPhase.PREPARING -> R.string.sync_import_preparing
            SyncPhase.READING -> R.string.sync_import_reading
            SyncPhase.UPLOADING -> R.string.sync_import_uploading
            else -> R.string.sync_import_finishing
        }

        // With total = 0 the bar is indeterminate and current is ignored. With total = 200 and
        // current = 50, the bar is a quarter full.
        val indeterminate = total <= 0

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(titleRes))
            .setContentText(context.getString(textRes))
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setOngoing(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setProgress(total, current, indeterminate)
            .build()
    }
}
