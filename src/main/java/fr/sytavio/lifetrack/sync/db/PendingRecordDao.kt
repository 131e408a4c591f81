package fr.sytavio.lifetrack.sync.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
public interface PendingRecordDao {
  /**
   * A record whose dedupKey is already queued is skipped: its id comes back as -1.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  public suspend fun insert(records: List<PendingRecordEntity>): List<Long>

  /**
   * Oldest first, so records leave in the order they were queued.
   */
  @Query(value = "SELECT * FROM pending_records WHERE nextAttemptAtEpochMs <= :nowEpochMs ORDER BY id LIMIT :limit")
  public suspend fun due(nowEpochMs: Long, limit: Int): List<PendingRecordEntity>

  @Query(value = "DELETE FROM pending_records WHERE id IN (:ids)")
  public suspend fun delete(ids: List<Long>)

  @Query(value = "UPDATE pending_records SET attempts = attempts + 1, nextAttemptAtEpochMs = :nextAttemptAtEpochMs, lastFailure = :failure WHERE id IN (:ids)")
  public suspend fun postpone(ids: List<Long>, nextAttemptAtEpochMs: Long, failure: String)

  /**
   * Makes every parked record due at [nowEpochMs]; returns how many were parked.
   */
  @Query(value = "UPDATE pending_records SET nextAttemptAtEpochMs = :nowEpochMs WHERE nextAttemptAtEpochMs > :nowEpochMs")
  public suspend fun releaseAll(nowEpochMs: Long): Int

  @Query(value = "DELETE FROM pending_records")
  public suspend fun clear()

  @Query(value = "SELECT COUNT(*) FROM pending_records")
  public suspend fun count(): Int

  @Query(value = "SELECT COUNT(*) FROM pending_records")
  public fun countFlow(): Flow<Int>
}
