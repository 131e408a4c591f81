/*
 * Defines the version-1 schema with three tables, pending_records, sync_events and worker_runs,
 * and gives out one DAO instance per table. When the database opens, the open delegate supplies
 * the hooks: createAllTables builds a fresh schema, onValidateSchema checks an existing schema
 * against the expected columns and indices, and onOpen starts the invalidation tracker.
 * createInvalidationTracker registers the same three table names, and that registration lets DAO
 * Flow queries re-run after writes. The creation SQL, the validation, the tracker and
 * clearAllTables each name these tables, so adding a table means changing all of them.
 */
package fr.sytavio.lifetrack.sync.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class SyncDatabase_Impl : SyncDatabase() {
  /**
   * Each DAO is built on the first call to its accessor below and then reused. Lazy's default mode
   * synchronizes that first creation, so concurrent callers share one instance.
   */
  private val _pendingRecordDao: Lazy<PendingRecordDao> = lazy {
    PendingRecordDao_Impl(this)
  }

  private val _syncEventDao: Lazy<SyncEventDao> = lazy {
    SyncEventDao_Impl(this)
  }

  private val _workerRunDao: Lazy<WorkerRunDao> = lazy {
    WorkerRunDao_Impl(this)
  }

  /**
   * Holds schema creation, the migration hooks and validation for version 1. createAllTables
   * writes the first hash into room_master_table, and on later opens the stored hash is compared
   * with it to detect a schema that differs from this code.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "9623fbf4ee3680504346bc0021e7ceeb", "f2677faab7cbdf4e364e22aca4d0edef") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so ids keep rising even
        // after the queue empties. externalId and lastFailure are the only nullable columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dedupKey` TEXT NOT NULL, `type` TEXT NOT NULL, `externalId` TEXT, `payload` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `firstQueuedAtEpochMs` INTEGER NOT NULL, `nextAttemptAtEpochMs` INTEGER NOT NULL, `lastFailure` TEXT)")
        // The unique index allows one row per dedupKey. A second insert with an existing key
        // conflicts, and the outcome depends on the conflict strategy of that insert.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_records_dedupKey` ON `pending_records` (`dedupKey`)")
        // Non-unique index on the next attempt time, so a lookup or ordering by that column need
        // not scan the whole queue.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_records_nextAttemptAtEpochMs` ON `pending_records` (`nextAttemptAtEpochMs`)")
        // failure, httpStatus and serverMessage are the only nullable columns, and they match the
        // nullable fields bound in SyncEventDao_Impl. Because of AUTOINCREMENT, ids keep rising
        // after trimTo deletes old rows, so id stays a valid tie-break when atEpochMs values are
        // equal.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `atEpochMs` INTEGER NOT NULL, `trigger` TEXT NOT NULL, `mode` TEXT NOT NULL, `success` INTEGER NOT NULL, `sent` INTEGER NOT NULL, `inserted` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `duplicates` INTEGER NOT NULL, `rejected` INTEGER NOT NULL, `queued` INTEGER NOT NULL, `failure` TEXT, `httpStatus` INTEGER, `serverMessage` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `worker_runs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `atEpochMs` INTEGER NOT NULL, `trigger` TEXT NOT NULL)")
        // dropAllTables does not drop this table. INSERT OR REPLACE therefore lets a recreate
        // overwrite the single hash row instead of failing on the existing id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9623fbf4ee3680504346bc0021e7ceeb')")
      }

      // Drops only the three entity tables and leaves room_master_table. If createAllTables
      // follows, all queued records, journal rows and worker runs are lost.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `pending_records`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_events`")
        connection.execSQL("DROP TABLE IF EXISTS `worker_runs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open so the invalidation tracker can record writes to the tracked tables.
      // Without it, Flow queries such as SyncEventDao.recent would not learn that their data
      // changed.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes FTS sync triggers before a migration. None of these tables is FTS, which is also
      // why the shadow-table map in createInvalidationTracker is empty.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares each table's expected shape with what read() finds on disk, in the order
      // pending_records, sync_events, worker_runs. It returns on the first mismatch, and only a
      // full match of all three is valid.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsPendingRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, SQL type, not-null flag, primary-key position, default
        // value and origin. id is position 1 of the primary key and every other column is 0.
        // externalId and lastFailure are the only columns with not-null false.
        _columnsPendingRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("dedupKey", TableInfo.Column("dedupKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("externalId", TableInfo.Column("externalId", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("firstQueuedAtEpochMs", TableInfo.Column("firstQueuedAtEpochMs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("nextAttemptAtEpochMs", TableInfo.Column("nextAttemptAtEpochMs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingRecords.put("lastFailure", TableInfo.Column("lastFailure", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        // These entries must match the CREATE INDEX statements exactly, including uniqueness (true
        // only for dedupKey) and ASC order, or validation fails.
        _indicesPendingRecords.add(TableInfo.Index("index_pending_records_dedupKey", true,
            listOf("dedupKey"), listOf("ASC")))
        _indicesPendingRecords.add(TableInfo.Index("index_pending_records_nextAttemptAtEpochMs",
            false, listOf("nextAttemptAtEpochMs"), listOf("ASC")))
        val _infoPendingRecords: TableInfo = TableInfo("pending_records", _columnsPendingRecords,
            _foreignKeysPendingRecords, _indicesPendingRecords)
        val _existingPendingRecords: TableInfo = read(connection, "pending_records")
        // Any difference in columns, foreign keys or indices fails validation. The message names
        // the table and its entity class, then gives the Expected and Found descriptions.
        if (!_infoPendingRecords.equals(_existingPendingRecords)) {
          return ValidationResult(false, """
              |pending_records(fr.sytavio.lifetrack.sync.db.PendingRecordEntity).
              | Expected:
              |""".trimMargin() + _infoPendingRecords + """
              |
              | Found:
              |""".trimMargin() + _existingPendingRecords)
        }
        val _columnsSyncEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("atEpochMs", TableInfo.Column("atEpochMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("trigger", TableInfo.Column("trigger", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("success", TableInfo.Column("success", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("sent", TableInfo.Column("sent", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("inserted", TableInfo.Column("inserted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("updated", TableInfo.Column("updated", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("duplicates", TableInfo.Column("duplicates", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("rejected", TableInfo.Column("rejected", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("queued", TableInfo.Column("queued", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("failure", TableInfo.Column("failure", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("httpStatus", TableInfo.Column("httpStatus", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncEvents.put("serverMessage", TableInfo.Column("serverMessage", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // sync_events is checked with no indices, matching createAllTables, which creates none for
        // it.
        val _indicesSyncEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncEvents: TableInfo = TableInfo("sync_events", _columnsSyncEvents,
            _foreignKeysSyncEvents, _indicesSyncEvents)
        val _existingSyncEvents: TableInfo = read(connection, "sync_events")
        if (!_infoSyncEvents.equals(_existingSyncEvents)) {
          return ValidationResult(false, """
              |sync_events(fr.sytavio.lifetrack.sync.db.SyncEventEntity).
              | Expected:
              |""".trimMargin() + _infoSyncEvents + """
              |
              | Found:
              |""".trimMargin() + _existingSyncEvents)
        }
        val _columnsWorkerRuns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWorkerRuns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkerRuns.put("atEpochMs", TableInfo.Column("atEpochMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkerRuns.put("trigger", TableInfo.Column("trigger", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWorkerRuns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkerRuns: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWorkerRuns: TableInfo = TableInfo("worker_runs", _columnsWorkerRuns,
            _foreignKeysWorkerRuns, _indicesWorkerRuns)
        val _existingWorkerRuns: TableInfo = read(connection, "worker_runs")
        if (!_infoWorkerRuns.equals(_existingWorkerRuns)) {
          return ValidationResult(false, """
              |worker_runs(fr.sytavio.lifetrack.sync.db.WorkerRunEntity).
              | Expected:
              |""".trimMargin() + _infoWorkerRuns + """
              |
              | Found:
              |""".trimMargin() + _existingWorkerRuns)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tracks all three tables, with no shadow tables and no views. A write to any of them marks that
   * table invalid, so its observers re-query.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_records",
        "sync_events", "worker_runs")
  }

  /**
   * Deletes every row of the three tables. false says none of them declares foreign keys, which
   * agrees with the empty foreign-key sets in onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "pending_records", "sync_events", "worker_runs")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * them against the converters supplied at build time.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PendingRecordDao::class, PendingRecordDao_Impl.requiredConverters)
    _typeConvertersMap.put(SyncEventDao::class, SyncEventDao_Impl.requiredConverters)
    _typeConvertersMap.put(WorkerRunDao::class, WorkerRunDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * Version 1 has no auto-migration specs and no auto-migrations, so this method and
   * createAutoMigrations both return empty collections.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built instance from the fields above, so repeated calls give
   * the same DAO.
   */
  public override fun pendingRecords(): PendingRecordDao = _pendingRecordDao.value

  public override fun syncEvents(): SyncEventDao = _syncEventDao.value

  public override fun workerRuns(): WorkerRunDao = _workerRunDao.value
}
