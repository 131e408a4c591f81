/*
 * Builds and shows the training reminder as a single notification with a fixed id, so each post
 * replaces the one already showing, and cancel removes it. post first makes sure the channel
 * exists. It then makes the same permission and user-setting checks as areAllowed. Only then does
 * it build a tap intent that opens MainActivity on the live training screen.
 */
package fr.sytavio.lifetrack.reminders

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.ReminderOccurrence
import fr.sytavio.lifetrack.ui.MainActivity

/**
 * Posts the training reminder notification.
 */
object TrainingReminderNotifications {
    const val CHANNEL_ID = "lifetrack-training-reminders"
    /**
     * Reusing one id makes notify update the existing notification instead of stacking another.
     */
    const val NOTIFICATION_ID = 4401
    /**
     * A fixed request code together with FLAG_UPDATE_CURRENT makes every post reuse and refresh
     * the same PendingIntent.
     */
    private const val REQUEST_CODE = 4401

    /** Creates the channel. Idempotent — Android keeps the channel it already has. */
    fun ensureChannel(context: Context) {
        // Without the system service, no channel is created and the method simply returns.
        val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.training_reminder_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        channel.description = context.getString(R.string.training_reminder_channel_description)
        channel.setShowBadge(false)
        manager.createNotificationChannel(channel)
    }

    /**
     * Show [occurrence] now. Returns whether it was posted; false when notifications are not
     * permitted or are disabled.
     */
    fun post(
        context: Context,
        occurrence: ReminderOccurrence,
    ): Boolean {
        ensureChannel(context)

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older devices only
        // the user's enabled setting below applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false

        val tap =
            Intent(context, MainActivity::class.java).apply {
                action = MainActivity.ACTION_SHOW_TRAINING_LIVE
                // NEW_TASK is required when starting an activity from a non-activity context.
                // CLEAR_TOP returns to an existing MainActivity instead of adding one on top.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        val contentIntent =
            PendingIntent.getActivity(
                context,
                REQUEST_CODE,
                tap,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        // setAutoCancel → dismisses itself on tap.
        val builder =
            NotificationCompat
                .Builder(context, CHANNEL_ID)
                .setContentTitle(occurrence.title)
                .setSmallIcon(R.drawable.ic_nav_activity)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // The body is optional, and without one the notification shows only its title.
        occurrence.body?.let { builder.setContentText(it) }

        // The permission can be revoked between the check and notify, and the resulting
        // SecurityException is reported as not posted.
        return try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build())
            true
        } catch (_: SecurityException) {
            false
        }
    }

    /** Remove an already-posted reminder. */
    fun cancel(context: Context) {
        // Any failure is swallowed, so callers can cancel whether or not a reminder is showing.
        runCatching { NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID) }
    }

    /** True when notifications can actually be shown. */
    fun areAllowed(context: Context): Boolean {
        // These are the same checks post makes, so callers can ask before relying on a reminder
        // appearing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}
