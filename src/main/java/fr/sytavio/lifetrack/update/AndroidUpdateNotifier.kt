package fr.sytavio.lifetrack.update

import android.Manifest
import android.annotation.SuppressLint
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
import fr.sytavio.lifetrack.ui.MainActivity

/**
 * Implémentation Android de [UpdateNotifier] : canal, permission et
 * notification « mise à jour disponible ».
 */
class AndroidUpdateNotifier(
    context: Context,
) : UpdateNotifier {

    // Garde l'`applicationContext` : ce notifier ne doit jamais tenir
    // l'Activity en otage
    private val context: Context = context.applicationContext

    @SuppressLint("MissingPermission")
    override fun notifyAvailable(release: ApkRelease) {
        ensureChannel(context)

        // Deux gardes : la permission runtime (Android 13+) puis le réglage
        // système des notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return

        val intent = Intent(context, MainActivity::class.java).apply {
            action = "fr.sytavio.lifetrack.action.SHOW_UPDATE"
            // NEW_TASK is required because the start comes from the application context, not from
            // an Activity. CLEAR_TOP clears the activities above an existing MainActivity instead
            // of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // A fixed request code with FLAG_UPDATE_CURRENT keeps a single PendingIntent for this
        // target, refreshed on each call rather than multiplied. FLAG_IMMUTABLE is mandatory when
        // targeting Android 12+.
        val pending = PendingIntent.getActivity(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // CHANNEL_ID must match the channel created by ensureChannel, otherwise Android 8+ does
        // not show the notification.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.update_notification_title, release.version))
            .setContentText(context.getString(R.string.update_notification_body))
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        try {
            // The fixed id makes a later release replace the notification already shown rather
            // than add a second one.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        } catch (_: SecurityException) {
            // Permission retirée entre la vérification et la demande : même
            // silence, même conséquence que le refus initial.
        }
    }

    override fun cancel() {
        // Cancelling is best effort: any failure is swallowed.
        runCatching { NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID) }
    }

    companion object {
        const val CHANNEL_ID = "lifetrack-updates"
        const val NOTIFICATION_ID = 4301
        private const val REQUEST_CODE = 4301

        // Un canal créé une fois suffit, mais le créer à chaque notification
        // est idempotent (Android ignore le doublon) et rend le notifier
        // autonome : pas besoin de coordonner son initialisation ailleurs.
        fun ensureChannel(context: Context) {
            val manager = ContextCompat.getSystemService(context, NotificationManager::class.java) ?: return
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.update_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply {
                    description = context.getString(R.string.update_channel_description)
                    setShowBadge(true)
                },
            )
        }
    }
}
