package fr.sytavio.lifetrack.sync.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
public interface WorkerRunDao {
  @Insert
  public suspend fun insert(run: WorkerRunEntity): Long

  /**
   * Trims the journal to the most recent [keep] rows.
   */
  @Query(value = "DELETE FROM worker_runs WHERE id NOT IN (SELECT id FROM worker_runs ORDER BY atEpochMs DESC, id DESC LIMIT :keep)")
  public suspend fun trimTo(keep: Int)

  /**
   * Null when no run with this trigger has been recorded.
   */
  @Query(value = "SELECT MAX(atEpochMs) FROM worker_runs WHERE trigger = :trigger")
  public suspend fun lastRunAt(trigger: String): Long?
}
