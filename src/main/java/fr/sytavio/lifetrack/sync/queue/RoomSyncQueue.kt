/*
 * Stores ingest records in the pending_records table and hands them back as QueuedRecord values
 * for sending. enqueue serializes each record's data to JSON text and derives its dedupKey, and
 * due parses that text back. acknowledge, postpone and dropRejected act on the ids that due
 * returned, split into chunks.
 */
package fr.sytavio.lifetrack.sync.queue

import android.util.Log
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.QueuedRecord
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncQueue
import fr.sytavio.lifetrack.sync.db.PendingRecordDao
import fr.sytavio.lifetrack.sync.db.PendingRecordEntity
import java.security.MessageDigest
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.jsonObject

/**
 * [SyncQueue] over the Room pending_records table. A record is identified by a hash of its type,
 * external id and data, so reading the same record again while it waits adds nothing.
 */
class RoomSyncQueue(
    private val dao: PendingRecordDao,
    private val clock: () -> Instant = Instant::now,
) : SyncQueue {

    override fun sizeFlow(): Flow<Int> = dao.countFlow()

    /**
     * An empty list returns 0 without touching the database; otherwise every record of the call
     * gets the same time as both first-queued and next-attempt, so it is due at once.
     */
    override suspend fun enqueue(records: List<IngestRecordDto>): Int {
        if (records.isEmpty()) return 0
        val now = clock().toEpochMilli()
        val entities = records.map { record ->
            val payload = record.data.toString()
            PendingRecordEntity(
                dedupKey = dedupKey(record.type, record.externalId, payload),
                type = record.type,
                externalId = record.externalId,
                payload = payload,
                firstQueuedAtEpochMs = now,
                nextAttemptAtEpochMs = now,
            )
        }
        // Counts only the ids that are not -1, so records already queued under the same key are
        // left out of the result.
        return dao.insert(entities).count { it != -1L }
    }

    /**
     * jsonObject throws if the stored payload is not a JSON object.
     */
    override suspend fun due(limit: Int, now: Instant): List<QueuedRecord> =
        dao.due(now.toEpochMilli(), limit).map { entity ->
            QueuedRecord(
                id = entity.id,
                record = IngestRecordDto(
                    type = entity.type,
                    data = lifeTrackJson.parseToJsonElement(entity.payload).jsonObject,
                    externalId = entity.externalId,
                ),
                attempts = entity.attempts,
                firstQueuedAt = Instant.ofEpochMilli(entity.firstQueuedAtEpochMs),
                nextAttemptAt = Instant.ofEpochMilli(entity.nextAttemptAtEpochMs),
            )
        }

    override suspend fun acknowledge(ids: List<Long>) {
        // 2,000 ids become three DELETE statements of 900, 900 and 200, and each chunk commits on
        // its own.
        ids.chunked(MAX_IDS_PER_STATEMENT).forEach { dao.delete(it) }
    }

    override suspend fun postpone(ids: List<Long>, nextAttemptAt: Instant, reason: SyncFailure) {
        ids.chunked(MAX_IDS_PER_STATEMENT).forEach {
            // The failure is stored as reason.name in lastFailure.
            dao.postpone(it, nextAttemptAt.toEpochMilli(), reason.name)
        }
    }

    override suspend fun dropRejected(ids: List<Long>, reason: String) {
        if (ids.isEmpty()) return
        Log.w(TAG, "Dropping ${ids.size} queued records: $reason")
        ids.chunked(MAX_IDS_PER_STATEMENT).forEach { dao.delete(it) }
    }

    override suspend fun releaseAll(now: Instant): Int = dao.releaseAll(now.toEpochMilli())

    override suspend fun clear() = dao.clear()

    override suspend fun size(): Int = dao.count()

    /**
     * NUL separators keep the fields apart, so type a with id bc and type ab with id c hash
     * differently; a null externalId hashes like an empty one. The result is 64 lowercase hex
     * characters.
     */
    private fun dedupKey(type: String, externalId: String?, payload: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$type\u0000${externalId.orEmpty()}\u0000$payload".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val TAG = "RoomSyncQueue"

        /** Below SQLite's older limit of 999 bound parameters per statement. */
        const val MAX_IDS_PER_STATEMENT = 900
    }
}
