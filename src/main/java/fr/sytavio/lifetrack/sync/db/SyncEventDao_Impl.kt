/*
 * Runs SyncEventDao's statements on the database passed in. insert goes through an insert adapter,
 * recent wraps its query in a Flow that re-runs when sync_events changes, and the other queries
 * run once inside performSuspending. Each query prepares its own statement, binds parameters by
 * 1-based index, steps it and closes it in finally, so a failed read still releases the statement.
 */
package fr.sytavio.lifetrack.sync.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class SyncEventDao_Impl(
  __db: RoomDatabase,
) : SyncEventDao {
  private val __db: RoomDatabase

  /**
   * Built once per DAO and reused for every insert: createQuery supplies the SQL and bind fills it
   * from an entity.
   */
  private val __insertAdapterOfSyncEventEntity: EntityInsertAdapter<SyncEventEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncEventEntity = object : EntityInsertAdapter<SyncEventEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. Any
      // other id is inserted as given, and if that id already exists, OR ABORT fails the insert.
      // Example: an entity with id 0 inserted when the highest id ever used is 7 gets id 8.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `sync_events` (`id`,`atEpochMs`,`trigger`,`mode`,`success`,`sent`,`inserted`,`updated`,`duplicates`,`rejected`,`queued`,`failure`,`httpStatus`,`serverMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncEventEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.atEpochMs)
        statement.bindText(3, entity.trigger)
        statement.bindText(4, entity.mode)
        // Booleans are stored as 1 or 0, and the success = 1 filters in lastSuccessAt rely on
        // this.
        val _tmp: Int = if (entity.success) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.sent.toLong())
        statement.bindLong(7, entity.inserted.toLong())
        statement.bindLong(8, entity.updated.toLong())
        statement.bindLong(9, entity.duplicates.toLong())
        statement.bindLong(10, entity.rejected.toLong())
        statement.bindLong(11, entity.queued.toLong())
        // Nullable fields bind SQL NULL, so reads can tell an absent value from an empty string or
        // zero.
        val _tmpFailure: String? = entity.failure
        if (_tmpFailure == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpFailure)
        }
        val _tmpHttpStatus: Int? = entity.httpStatus
        if (_tmpHttpStatus == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpHttpStatus.toLong())
        }
        val _tmpServerMessage: String? = entity.serverMessage
        if (_tmpServerMessage == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpServerMessage)
        }
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the new row id that the adapter reports.
   */
  public override suspend fun insert(event: SyncEventEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSyncEventEntity.insertAndReturnId(_connection, event)
  }

  /**
   * createFlow re-runs the block each time sync_events is invalidated and emits the new list. A
   * limit of 0 gives an empty list, and a negative limit means no limit in SQLite.
   */
  public override fun recent(limit: Int): Flow<List<SyncEventEntity>> {
    val _sql: String = "SELECT * FROM sync_events ORDER BY atEpochMs DESC, id DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("sync_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once per run, before stepping, and the lookup
        // throws if a column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "atEpochMs")
        val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfSuccess: Int = getColumnIndexOrThrow(_stmt, "success")
        val _columnIndexOfSent: Int = getColumnIndexOrThrow(_stmt, "sent")
        val _columnIndexOfInserted: Int = getColumnIndexOrThrow(_stmt, "inserted")
        val _columnIndexOfUpdated: Int = getColumnIndexOrThrow(_stmt, "updated")
        val _columnIndexOfDuplicates: Int = getColumnIndexOrThrow(_stmt, "duplicates")
        val _columnIndexOfRejected: Int = getColumnIndexOrThrow(_stmt, "rejected")
        val _columnIndexOfQueued: Int = getColumnIndexOrThrow(_stmt, "queued")
        val _columnIndexOfFailure: Int = getColumnIndexOrThrow(_stmt, "failure")
        val _columnIndexOfHttpStatus: Int = getColumnIndexOrThrow(_stmt, "httpStatus")
        val _columnIndexOfServerMessage: Int = getColumnIndexOrThrow(_stmt, "serverMessage")
        val _result: MutableList<SyncEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SyncEventEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAtEpochMs: Long
          _tmpAtEpochMs = _stmt.getLong(_columnIndexOfAtEpochMs)
          val _tmpTrigger: String
          _tmpTrigger = _stmt.getText(_columnIndexOfTrigger)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpSuccess: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, not only 1.
          _tmp = _stmt.getLong(_columnIndexOfSuccess).toInt()
          _tmpSuccess = _tmp != 0
          val _tmpSent: Int
          _tmpSent = _stmt.getLong(_columnIndexOfSent).toInt()
          val _tmpInserted: Int
          _tmpInserted = _stmt.getLong(_columnIndexOfInserted).toInt()
          val _tmpUpdated: Int
          _tmpUpdated = _stmt.getLong(_columnIndexOfUpdated).toInt()
          val _tmpDuplicates: Int
          _tmpDuplicates = _stmt.getLong(_columnIndexOfDuplicates).toInt()
          val _tmpRejected: Int
          _tmpRejected = _stmt.getLong(_columnIndexOfRejected).toInt()
          val _tmpQueued: Int
          _tmpQueued = _stmt.getLong(_columnIndexOfQueued).toInt()
          val _tmpFailure: String?
          if (_stmt.isNull(_columnIndexOfFailure)) {
            _tmpFailure = null
          } else {
            _tmpFailure = _stmt.getText(_columnIndexOfFailure)
          }
          // isNull must be checked first, because reading a NULL column as a number gives 0, which
          // would turn a missing httpStatus into status 0.
          val _tmpHttpStatus: Int?
          if (_stmt.isNull(_columnIndexOfHttpStatus)) {
            _tmpHttpStatus = null
          } else {
            _tmpHttpStatus = _stmt.getLong(_columnIndexOfHttpStatus).toInt()
          }
          val _tmpServerMessage: String?
          if (_stmt.isNull(_columnIndexOfServerMessage)) {
            _tmpServerMessage = null
          } else {
            _tmpServerMessage = _stmt.getText(_columnIndexOfServerMessage)
          }
          _item = SyncEventEntity(_tmpId,_tmpAtEpochMs,_tmpTrigger,_tmpMode,_tmpSuccess,_tmpSent,_tmpInserted,_tmpUpdated,_tmpDuplicates,_tmpRejected,_tmpQueued,_tmpFailure,_tmpHttpStatus,_tmpServerMessage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only and outside a transaction. MAX yields one row, whose value is NULL when no row
   * succeeded, so the result is then null. Example: successes at 1000 and 2000 give 2000. The else
   * branch covers a step that returns no row.
   */
  public override suspend fun lastSuccessAt(): Long? {
    val _sql: String = "SELECT MAX(atEpochMs) FROM sync_events WHERE success = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as lastSuccessAt(), but counts only rows whose trigger equals the argument exactly. A
   * trigger with no successes gives null.
   */
  public override suspend fun lastSuccessAt(trigger: String): Long? {
    val _sql: String = "SELECT MAX(atEpochMs) FROM sync_events WHERE success = 1 AND trigger = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, trigger)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The subquery keeps the ids of the newest keep rows, in the same order as recent(), and deletes
   * every other row in one write transaction. Example: with 5 rows and keep = 3, the 2 oldest go.
   * keep = 0 removes every row, and a negative keep removes none because SQLite treats a negative
   * LIMIT as no limit.
   */
  public override suspend fun trimTo(keep: Int) {
    val _sql: String = "DELETE FROM sync_events WHERE id NOT IN (SELECT id FROM sync_events ORDER BY atEpochMs DESC, id DESC LIMIT ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, keep.toLong())
        // A single step executes the DELETE, which returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to a Long, Int, Boolean or String field.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
