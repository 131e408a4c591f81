package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.IngestApi
import fr.sytavio.lifetrack.sync.net.Backoff
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException

/**
 * One pass of the sync: read Health Connect → queue → upload.
 *
 * Reads are *incremental* ([HealthConnectReader.readChanges]) once a change token
 * exists, with a trailing 7-day window plus the days the server reports as stale.
 * The first pass walks [SyncConfiguration.historyDays].
 * Rejections are *per record*: one rejected record never aborts the batch.
 *
 * A failing batch is parked for the backoff window given by [Backoff].
 */
public class SyncEngine(
  private val reader: HealthConnectReader,
  private val queue: SyncQueue,
  private val store: ConfigurationStore,
  private val api: IngestApiClient,
  private val clock: () -> Instant = { Instant.now() },
  private val backoff: Backoff = Backoff.DEFAULT,
  /** Safety bound so one run cannot loop forever. */
  private val maxBatchesPerRun: Int = DEFAULT_MAX_BATCHES_PER_RUN,
) {

  /**
   * @param askedForByHand the user asked for this sync; every backoff park is
   *   released before the run so parked records are retried right away.
   */
  public suspend fun run(
    mode: SyncMode = SyncMode.INCREMENTAL,
    askedForByHand: Boolean = false,
    onProgress: (SyncProgress) -> Unit = {},
  ): Run {
    // PREPARING is emitted before the configuration check, so it is reported even when the run
    // ends NOT_CONFIGURED.
    onProgress(SyncProgress(current = 0, total = 0, stage = SyncPhase.PREPARING))

    // 1. Without a configuration nothing can run.
    val configuration = store.read()
    if (configuration == null) {
      val queued = queue.size()
      // The queue size is still reported, so the caller can show pending records even without a
      // configuration.
      return Run(failure(SyncFailure.NOT_CONFIGURED, queued))
    }

    val startedAt = clock()
    if (askedForByHand) queue.releaseAll(startedAt)
    // lastSyncAt is stamped before reading or uploading, so a run that fails later still records
    // when it was attempted. The checkpoint is re-read and copied so its other fields are kept.
    store.writeCheckpoint(store.readCheckpoint().copy(lastAttemptAt = startedAt))

    // 2. Read and queue locally; nothing leaves the device here.
    onProgress(SyncProgress(current = 0, total = 0, stage = SyncPhase.READING))
    var read = 0
    var queued = 0
    var deleted: List<String> = emptyList()
    var hasMore = false
    var readFailure: SyncFailure? = null

    val availability = reader.availability()
    when (availability) {
      HealthConnectAvailability.AVAILABLE -> try {
        val result = readFrom(configuration, mode)
        read = result.records.size
        hasMore = result.hasMore
        deleted = result.deletedExternalIds
        queued = queue.enqueue(result.records)
        // Only after the records are durable: persisting a token first would, on a
        // crash in between, lose that batch.
        if (result.nextToken != null) {
          // The checkpoint is read again rather than reused, so the lastSyncAt written at the
          // start of the run is not overwritten.
          store.writeCheckpoint(store.readCheckpoint().copy(changesToken = result.nextToken))
        }
        // An empty read may mean nothing readable was granted.
        if (read == 0 && !permissionsUsable()) {
          readFailure = SyncFailure.PERMISSION_DENIED
        }
      } catch (error: Throwable) {
        // Cancellation must propagate (coroutine contract).
        if (error is CancellationException) throw error
        // Only a SecurityException maps to PERMISSION_DENIED; every other error becomes UNKNOWN.
        readFailure = classifyReadError(error)
      }

      HealthConnectAvailability.NOT_SUPPORTED,
      HealthConnectAvailability.NOT_INSTALLED,
      HealthConnectAvailability.UPDATE_REQUIRED,
      -> readFailure = SyncFailure.HEALTH_CONNECT_UNAVAILABLE

      else -> readFailure = SyncFailure.UNKNOWN
    }

    // 3. Upload even when reading just failed: the queue may already hold data read
    //    by a previous run.
    val upload = upload(configuration, onProgress)

    val finishedAt = clock()
    val pending = queue.size()
    val outcome: SyncOutcome = when {
      // An upload failure takes precedence over any read failure.
      upload.failure != null -> SyncOutcome.Failure(
        at = finishedAt, failure = upload.failure,
        httpStatus = upload.httpStatus, serverMessage = upload.serverMessage,
        queued = pending,
      )
      // A read failure only counts when nothing could be sent.
      readFailure != null && upload.sent == 0 -> SyncOutcome.Failure(
        at = finishedAt, failure = readFailure, queued = pending,
      )
      else -> SyncOutcome.Success(
        at = finishedAt,
        sent = upload.sent,
        inserted = upload.inserted,
        updated = upload.updated,
        duplicates = upload.duplicates,
        rejected = upload.rejected,
        stillQueued = pending,
      )
    }

    if (outcome is SyncOutcome.Success) {
      // lastUploadAt only moves on Success. That includes runs where reading failed but some
      // records were sent, and runs with nothing due (sent = 0).
      store.writeCheckpoint(store.readCheckpoint().copy(lastSuccessAt = finishedAt))
    }

    return Run(
      outcome = outcome,
      read = read,
      queued = queued,
      // Records read but not added to the queue.
      skipped = (read - queued).coerceAtLeast(0),
      deletedExternalIds = deleted,
      hasMore = hasMore,
    )
  }

  /**
   * Incremental read once a token exists, windowed re-read on a full-history pass,
   * on the first pass, or when the token has expired.
   */
  private suspend fun readFrom(
    configuration: SyncConfiguration,
    mode: SyncMode,
  ): HealthReadResult {
    val now = clock()
    val checkpoint = store.readCheckpoint()
    val token = checkpoint.changesToken

    if (mode == SyncMode.FULL_HISTORY || token == null) {
      // The new token is fetched before the read, so no change made during the read
      // is skipped; a failure to get it only leaves the token unset.
      val newToken = runCatching { reader.changesToken() }.getOrNull()
      return reader.readWindow(
        from = now.minus(Duration.ofDays(configuration.historyDays.toLong())),
        to = now,
      ).copy(nextToken = newToken)
    }

    val days = reaggregationWindow(configuration)
    val result = reader.readChanges(token, days)
    if (result.tokenExpired) {
      // Captured before the re-read, for the same reason as above. The re-read covers
      // at least TOKEN_EXPIRY_CATCHUP_DAYS.
      val newToken = runCatching { reader.changesToken() }.getOrNull()
      // Example: with historyDays = 7 the re-read spans 30 days, and with historyDays = 90 it
      // spans 90 days.
      val catchUpDays = maxOf(configuration.historyDays, TOKEN_EXPIRY_CATCHUP_DAYS)
      return reader.readWindow(
        from = now.minus(Duration.ofDays(catchUpDays.toLong())),
        to = now,
      ).copy(nextToken = newToken)
    }
    return result
  }

  /**
   * The last 7 local calendar days, plus the days the server reports as stale.
   * A failing server call only leaves out the server's days.
   */
  private suspend fun reaggregationWindow(configuration: SyncConfiguration): Set<LocalDate> {
    val today = clock().atZone(ZoneId.systemDefault()).toLocalDate()
    // These are today and the 6 days before it, so on the 10th the window is the 4th to the 10th.
    // A set merges the server's days with these without duplicates.
    val days = (0 until IngestApi.REAGGREGATION_WINDOW_DAYS).map { today.minusDays(it.toLong()) }.toMutableSet()
    (runCatching { api.activityStale(configuration, IngestApi.REAGGREGATION_WINDOW_DAYS) }.getOrNull() as? ApiResult.Ok)
      ?.value?.let { days.addAll(it) }
    return days
  }

  /** Whether the granted permissions allow reading at least one type. */
  private suspend fun permissionsUsable(): Boolean =
    HealthPermissions.readableTypes(reader.grantedPermissions()).isNotEmpty()

  private fun classifyReadError(error: Throwable): SyncFailure = when (error) {
    is SecurityException -> SyncFailure.PERMISSION_DENIED
    else -> SyncFailure.UNKNOWN
  }

  /**
   * Uploads due records batch by batch, classifying each response per record.
   * The pass stops at the first failing batch.
   */
  private suspend fun upload(
    configuration: SyncConfiguration,
    onProgress: (SyncProgress) -> Unit,
  ): Upload {
    var totals = Upload()
    val totalQueued = queue.size()

    // The return statements inside this lambda leave upload itself, because repeat is inline.
    repeat(maxBatchesPerRun) {
      // Only records whose park has expired at this instant are returned, at most 1000 per batch.
      val batch = queue.due(IngestApi.MAX_RECORDS_PER_REQUEST, clock())
      // When nothing is due, the pass ends with the totals so far, possibly all zero.
      if (batch.isEmpty()) return totals

      onProgress(SyncProgress(current = totals.sent, total = totalQueued, stage = SyncPhase.UPLOADING))

      when (val response = api.ingestHealth(configuration, batch.map { it.record })) {
        is ApiResult.Ok -> {
          val body = response.value
          // Per record: accepted records are acknowledged, rejected ones dropped.
          val rejected = body.errors.mapTo(mutableSetOf()) { it.index }
          val acknowledged = batch.indices.filter { it !in rejected }.map { batch[it].id }
          queue.acknowledge(acknowledged)

          val bad = batch.indices.filter { it in rejected }.map { batch[it].id }
          if (bad.isNotEmpty()) {
            queue.dropRejected(
              bad,
              body.errors.joinToString("; ") { "${it.type}: ${it.message}" },
            )
          }
          // A successful batch releases every park, so records parked by earlier failures become
          // due again within this same pass. The loop stays bounded by maxBatchesPerRun.
          queue.releaseAll(clock())

          totals = totals.copy(
            sent = totals.sent + batch.size,
            inserted = totals.inserted + body.inserted,
            updated = totals.updated + body.updated,
            duplicates = totals.duplicates + body.duplicates,
            rejected = totals.rejected + body.errors.size,
          )
        }

        is ApiResult.Failure -> {
          parkBatch(batch, response.failure)
          // Stop the pass: the following batches would most likely fail the same way.
          return totals.copy(
            failure = response.failure,
            httpStatus = response.httpStatus,
            serverMessage = response.serverMessage,
          )
        }
      }
    }
    return totals
  }

  private suspend fun parkBatch(
    batch: List<QueuedRecord>,
    failure: SyncFailure,
  ) {
    val now = clock()
    // The wait grows with the most-attempted record in the batch, so the whole batch wakes
    // together. The batch is never empty here, so the 0 fallback is not used.
    val wakeAt = backoff.nextAttemptAt(now, batch.maxOfOrNull { it.attempts } ?: 0)

    // Retryable failures are always postponed, never dropped, however many attempts a record has
    // made.
    if (failure.isRetryable) {
      queue.postpone(batch.map { it.id }, wakeAt, failure)
      return
    }

    // A non-retryable failure: records that reach MAX_ATTEMPTS_BEFORE_DROP are dropped
    // with an explicit reason, the others are postponed.
    val exhausted = batch.filter { it.attempts + 1 >= MAX_ATTEMPTS_BEFORE_DROP }
    // With MAX_ATTEMPTS_BEFORE_DROP = 10, a record with 9 prior attempts (9 + 1 = 10) is dropped,
    // while one with 8 attempts is postponed. The two filters split the batch with no overlap.
    val retriable = batch.filter { it.attempts + 1 < MAX_ATTEMPTS_BEFORE_DROP }
    if (exhausted.isNotEmpty()) {
      queue.dropRejected(exhausted.map { it.id }, "abandoned after $MAX_ATTEMPTS_BEFORE_DROP attempts (${failure.name})")
    }
    if (retriable.isNotEmpty()) {
      queue.postpone(retriable.map { it.id }, wakeAt, failure)
    }
  }

  private suspend fun failure(reason: SyncFailure, queued: Int) =
    SyncOutcome.Failure(at = clock(), failure = reason, queued = queued)

  /**
   * Outcome of one run.
   *
   * [read] is the number of records Health Connect produced, before any filtering.
   */
  public data class Run(
    val outcome: SyncOutcome,
    val read: Int = 0,
    val queued: Int = 0,
    /** Records read but not added to the queue. */
    val skipped: Int = 0,
    /** Ids Health Connect reported as deleted during this run. */
    val deletedExternalIds: List<String> = emptyList(),
    /** Health Connect has more to read. */
    val hasMore: Boolean = false,
  )

  private data class Upload(
    val sent: Int = 0,
    val inserted: Int = 0,
    val updated: Int = 0,
    val duplicates: Int = 0,
    val rejected: Int = 0,
    val failure: SyncFailure? = null,
    val httpStatus: Int? = null,
    val serverMessage: String? = null,
  )

  public companion object {
    /** Minimum number of days read back after a token expiry. */
    public const val TOKEN_EXPIRY_CATCHUP_DAYS: Int = 30

    /** At 1000 records per batch, 20 batches is 20k records per pass. */
    public const val DEFAULT_MAX_BATCHES_PER_RUN: Int = 20

    /** Attempts after which a record failing with a non-retryable error is dropped. */
    public const val MAX_ATTEMPTS_BEFORE_DROP: Int = 10
  }
}
