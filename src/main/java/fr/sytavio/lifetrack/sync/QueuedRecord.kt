/*
 * An ingest record waiting to be sent, with its retry count and its next attempt time.
 */
package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.IngestRecordDto
import java.time.Instant

data class QueuedRecord(
    val id: Long,
    val record: IngestRecordDto,
    val attempts: Int,
    val firstQueuedAt: Instant,
    val nextAttemptAt: Instant,
)
