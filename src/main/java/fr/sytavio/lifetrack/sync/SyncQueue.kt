package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.IngestRecordDto
import java.time.Instant
import kotlinx.coroutines.flow.Flow

/** File locale de données à envoyer au serveur. */
interface SyncQueue {
  fun sizeFlow(): Flow<Int>

  /** Ajoute les enregistrements à la file et retourne un nombre d'enregistrements. */
  suspend fun enqueue(records: List<IngestRecordDto>): Int

  /**
   * Returns at most limit records; now is passed in so the caller fixes the cutoff time.
   */
  suspend fun due(limit: Int, now: Instant): List<QueuedRecord>

  suspend fun acknowledge(ids: List<Long>)

  /**
   * The failure reason is recorded alongside the new attempt time.
   */
  suspend fun postpone(ids: List<Long>, nextAttemptAt: Instant, reason: SyncFailure)

  suspend fun dropRejected(ids: List<Long>, reason: String)

  suspend fun releaseAll(now: Instant): Int

  suspend fun clear()

  suspend fun size(): Int
}
