package fr.sytavio.lifetrack.sync.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One ingest record waiting to be sent; payload is the record's data as JSON text. */
@Entity(
  tableName = "pending_records",
  indices = [Index(value = ["dedupKey"], unique = true), Index(value = ["nextAttemptAtEpochMs"])],
)
public data class PendingRecordEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val dedupKey: String,
  val type: String,
  val externalId: String?,
  val payload: String,
  val attempts: Int = 0,
  val firstQueuedAtEpochMs: Long,
  val nextAttemptAtEpochMs: Long,
  val lastFailure: String? = null,
)
