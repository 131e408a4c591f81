package fr.sytavio.lifetrack.sync.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One fired sync run, whatever its outcome. */
@Entity(tableName = "worker_runs")
public data class WorkerRunEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val atEpochMs: Long,
  val trigger: String,
)
