/*
 * Drives SyncEngine directly with an in-memory Room queue, a fake Health Connect client and the
 * stub server. A mutable clock is shared by queue and engine, so backoff is tested by moving now
 * forward. The cases are one rejected record among accepted ones, a refused key that backs off and
 * drops the record after MAX_ATTEMPTS_BEFORE_DROP runs, and a stopped server whose failures never
 * drop it.
 */
package fr.sytavio.lifetrack.sync

import android.content.Context
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.sync.health.HealthConnectReaderImpl
import fr.sytavio.lifetrack.sync.health.healthConnectClientOverride
import fr.sytavio.lifetrack.sync.net.OkHttpIngestApiClient
import fr.sytavio.lifetrack.sync.queue.RoomSyncQueue
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The queue rules of a run: per-record rejection, backoff, and when a record is given up. */
@RunWith(RobolectricTestRunner::class)
class SyncEngineTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LifeTrackStubServer().start()
    private val database = Room.inMemoryDatabaseBuilder(context, SyncDatabase::class.java).build()
    /**
     * Read through lambdas by both queue and engine, so advancing it moves time for both at once.
     */
    private var now = Instant.parse("2026-03-02T08:00:00Z")
    private val queue = RoomSyncQueue(database.pendingRecords()) { now }
    private val store = EncryptedConfigurationStore(context).also { FakeAndroidKeyStore.install() }
    private val engine = SyncEngine(
        HealthConnectReaderImpl(context).also { healthConnectClientOverride = FakeHealthConnectClient() },
        queue, store, OkHttpIngestApiClient(), clock = { now },
    )

    @After fun close() {
        healthConnectClientOverride = null
        database.close()
        server.stop()
    }

    private fun steps(day: String) = IngestRecordDto(
        "steps", buildJsonObject { put("day", JsonPrimitive(day)); put("steps", JsonPrimitive(4200)) }, "hc-activity-$day",
    )

    private suspend fun configure(deviceKey: String) =
        store.write(SyncConfiguration(server.url, deviceKey, allowCleartext = true))

    @Test
    fun aRecordTheServerRejectsIsDroppedWhileTheOthersAreAcknowledged() = runBlocking {
        configure(server.newDeviceKey())
        // The mood record has an empty payload and no id; the server inserts the steps and rejects
        // it, and neither stays queued.
        queue.enqueue(listOf(steps("2026-03-01"), IngestRecordDto("mood", buildJsonObject {})))

        val outcome = engine.run().outcome as SyncOutcome.Success

        assertEquals(listOf(2, 1, 1, 0), listOf(outcome.sent, outcome.inserted, outcome.rejected, outcome.stillQueued))
        assertEquals(0, queue.size())
    }

    @Test
    fun aRefusedKeyParksTheBatchWithBackoffAndGivesUpAfterTenAttempts() = runBlocking {
        server.newDeviceKey()
        configure("ltk_not_a_live_key")
        queue.enqueue(listOf(steps("2026-03-01")))

        assertEquals(SyncFailure.UNAUTHORIZED, (engine.run().outcome as SyncOutcome.Failure).failure)
        // Not due right after the failure but due a minute later with one attempt, so the first
        // backoff ends within that minute.
        assertEquals(0, queue.due(10, now).size)
        assertEquals(1, queue.due(10, now + Duration.ofMinutes(1)).single().attempts)

        // Two hours apart each run finds the record due again. With the first run this makes
        // MAX_ATTEMPTS_BEFORE_DROP refusals, after which the record is gone.
        repeat(SyncEngine.MAX_ATTEMPTS_BEFORE_DROP - 1) {
            now += Duration.ofHours(2)
            engine.run()
        }
        assertEquals(0, queue.size())
    }

    @Test
    fun anUnreachableServerIsRetriedWhateverTheCount() = runBlocking {
        configure(server.newDeviceKey())
        server.stop()
        queue.enqueue(listOf(steps("2026-03-01")))

        repeat(SyncEngine.MAX_ATTEMPTS_BEFORE_DROP + 2) {
            assertEquals(SyncFailure.NETWORK, (engine.run().outcome as SyncOutcome.Failure).failure)
            now += Duration.ofHours(2)
        }
        // Network failures still count attempts, two past the drop limit here, yet the record
        // stays queued.
        assertEquals(SyncEngine.MAX_ATTEMPTS_BEFORE_DROP + 2, queue.due(10, now).single().attempts)
    }
}
