/*
 * Declares the journal queries over sync_events: append an event, watch the newest ones, read the
 * last success time overall or per trigger, and cap the table's size.
 */
package fr.sytavio.lifetrack.sync.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
public interface SyncEventDao {
  @Insert
  public suspend fun insert(event: SyncEventEntity): Long

  /**
   * Rows with equal timestamps fall back to id DESC, so the later insert comes first.
   */
  @Query(value = "SELECT * FROM sync_events ORDER BY atEpochMs DESC, id DESC LIMIT :limit")
  public fun recent(limit: Int): Flow<List<SyncEventEntity>>

  @Query(value = "SELECT MAX(atEpochMs) FROM sync_events WHERE success = 1")
  public suspend fun lastSuccessAt(): Long?

  @Query(value = "SELECT MAX(atEpochMs) FROM sync_events WHERE success = 1 AND trigger = :trigger")
  public suspend fun lastSuccessAt(trigger: String): Long?

  /**
   * Trims the journal to the most recent [keep] rows.
   */
  @Query(value = "DELETE FROM sync_events WHERE id NOT IN (SELECT id FROM sync_events ORDER BY atEpochMs DESC, id DESC LIMIT :keep)")
  public suspend fun trimTo(keep: Int)
}
