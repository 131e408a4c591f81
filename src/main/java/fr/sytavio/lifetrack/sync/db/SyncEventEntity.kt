package fr.sytavio.lifetrack.sync.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One journalled sync run. */
@Entity(tableName = "sync_events")
public data class SyncEventEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val atEpochMs: Long,
  val trigger: String,
  val mode: String,
  val success: Boolean,
  val sent: Int = 0,
  val inserted: Int = 0,
  val updated: Int = 0,
  val duplicates: Int = 0,
  val rejected: Int = 0,
  val queued: Int = 0,
  val failure: String? = null,
  val httpStatus: Int? = null,
  val serverMessage: String? = null,
)
