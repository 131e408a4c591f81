/*
 * Tests RoomSyncQueue on an in-memory SyncDatabase, with its clock fixed at one instant. enqueue
 * reports how many records it added. due returns entries whose wait has passed, up to a limit.
 * acknowledge removes entries, postpone delays them and counts an attempt, and releaseAll makes
 * postponed entries due again. Records are step counts keyed per day.
 */
package fr.sytavio.lifetrack.sync.queue

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomSyncQueueTest {
    private val database = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), SyncDatabase::class.java,
    ).build()
    private val now = Instant.parse("2026-03-02T08:00:00Z")
    /**
     * The lambda is the queue's clock, pinned to the same instant the tests pass to due.
     */
    private val queue = RoomSyncQueue(database.pendingRecords()) { now }

    private fun steps(day: String, steps: Int) = IngestRecordDto(
        "steps", buildJsonObject { put("day", JsonPrimitive(day)); put("steps", JsonPrimitive(steps)) }, "hc-activity-$day",
    )

    @After fun close() = database.close()

    @Test
    fun recordsQueueAndLeaveOnceAcknowledged() = runBlocking {
        // Both records are new, so both are inserted and 2 is returned.
        assertEquals(2, queue.enqueue(listOf(steps("2026-03-01", 8000), steps("2026-03-02", 1200))))

        val due = queue.due(10, now)
        assertEquals(listOf(steps("2026-03-01", 8000), steps("2026-03-02", 1200)), due.map { it.record })
        // sizeFlow's first value already counts the two rows.
        assertEquals(2, queue.sizeFlow().first())

        queue.acknowledge(due.map { it.id })
        assertEquals(0, queue.size())
    }

    @Test
    fun aRecordAlreadyWaitingIsNotQueuedTwiceButNewDataForTheSameDayIs() = runBlocking {
        queue.enqueue(listOf(steps("2026-03-01", 8000)))

        // An identical record already waiting adds nothing, so 0 is returned.
        assertEquals(0, queue.enqueue(listOf(steps("2026-03-01", 8000))))
        // Same day with a different step count is different data, so it is added and the queue
        // holds 2.
        assertEquals(1, queue.enqueue(listOf(steps("2026-03-01", 9100))))
        assertEquals(2, queue.size())
    }

    @Test
    fun aPostponedRecordWaitsUntilItsTimeOrUntilReleased() = runBlocking {
        queue.enqueue(listOf(steps("2026-03-01", 8000)))
        val id = queue.due(10, now).single().id

        // Pushes the entry 600 s ahead and records a SERVER failure.
        queue.postpone(listOf(id), now.plusSeconds(600), SyncFailure.SERVER)

        assertEquals(emptyList<Long>(), queue.due(10, now.plusSeconds(599)).map { it.id })
        // At exactly 600 s the entry is due again, so the boundary is inclusive, and it carries
        // one attempt.
        assertEquals(1, queue.due(10, now.plusSeconds(600)).single().attempts)
        // releaseAll returns the number of entries it freed, here the single postponed one.
        assertEquals(1, queue.releaseAll(now))
        assertEquals(listOf(id), queue.due(10, now).map { it.id })
    }
}
