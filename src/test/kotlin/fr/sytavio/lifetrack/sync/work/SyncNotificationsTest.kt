/*
 * Checks the notification that SyncNotifications.fullHistory builds for a sync phase. Its text
 * must be the app string for that phase, and building it must leave a low-importance channel,
 * named from app strings, under CHANNEL_ID.
 */
package fr.sytavio.lifetrack.sync.work

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.SyncPhase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncNotificationsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun fullHistoryNotificationShowsThePhaseTextOnItsChannel() {
        // The two numbers go in as given; the test checks only the phase text and the channel.
        val notification = SyncNotifications.fullHistory(context, SyncPhase.READING, 50, 200)

        // The committed R ids reach the packaged app strings, not library ones.
        assertEquals("sync_import_reading", context.resources.getResourceEntryName(R.string.sync_import_reading))
        assertEquals(context.getString(R.string.sync_import_reading), notification.extras.getString(Notification.EXTRA_TEXT))
        // The channel is read from NotificationManager after fullHistory, so building the
        // notification is what registers it.
        val channel = context.getSystemService(NotificationManager::class.java).getNotificationChannel(SyncNotifications.CHANNEL_ID)
        assertEquals(context.getString(R.string.sync_channel_name), channel.name)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)
    }
}
