/*
 * Carries out the PendingRecordDao queries on the pending_records table through SQLite statements
 * on a RoomDatabase. Inserts go through one shared insert adapter. Every other method prepares its
 * statement inside performSuspending, binds its arguments by position, steps it and closes it in a
 * finally block, so a thrown error still releases the statement. Reads run read-only and outside a
 * transaction, and writes run in a transaction. delete and postpone build their SQL on each call,
 * because the number of id placeholders follows the list size, and countFlow turns the count into
 * a Flow that follows table changes.
 */
package fr.sytavio.lifetrack.sync.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class PendingRecordDao_Impl(
  __db: RoomDatabase,
) : PendingRecordDao {
  private val __db: RoomDatabase

  /**
   * Holds the insert statement and the binding of one PendingRecordEntity to it; it is created
   * once in init and reused by every insert call.
   */
  private val __insertAdapterOfPendingRecordEntity: EntityInsertAdapter<PendingRecordEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingRecordEntity = object : EntityInsertAdapter<PendingRecordEntity>() {
      // INSERT OR IGNORE: a row whose dedupKey already exists is skipped and reported as -1.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `pending_records` (`id`,`dedupKey`,`type`,`externalId`,`payload`,`attempts`,`firstQueuedAtEpochMs`,`nextAttemptAtEpochMs`,`lastFailure`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Binds the nine columns in the order of the INSERT column list. With id 0, nullif(?, 0)
      // turns the bound 0 into NULL, so SQLite assigns a fresh id, while any other id is written
      // as given.
      protected override fun bind(statement: SQLiteStatement, entity: PendingRecordEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.dedupKey)
        statement.bindText(3, entity.type)
        // externalId and lastFailure are nullable, so each gets bindNull instead of bindText when
        // absent.
        val _tmpExternalId: String? = entity.externalId
        if (_tmpExternalId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpExternalId)
        }
        statement.bindText(5, entity.payload)
        statement.bindLong(6, entity.attempts.toLong())
        statement.bindLong(7, entity.firstQueuedAtEpochMs)
        statement.bindLong(8, entity.nextAttemptAtEpochMs)
        val _tmpLastFailure: String? = entity.lastFailure
        if (_tmpLastFailure == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastFailure)
        }
      }
    }
  }

  /**
   * Runs all records in one transaction; the returned list has one id per record, in the same
   * order, so a caller can pair each result with its entity.
   */
  public override suspend fun insert(records: List<PendingRecordEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingRecordEntity.insertAndReturnIdsList(_connection, records)
  }

  public override suspend fun due(nowEpochMs: Long, limit: Int): List<PendingRecordEntity> {
    // The literal is the interface's query with :nowEpochMs and :limit replaced by positional
    // parameters 1 and 2.
    val _sql: String = "SELECT * FROM pending_records WHERE nextAttemptAtEpochMs <= ? ORDER BY id LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, nowEpochMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name once, before the row loop, and the lookup throws
        // if the SELECT * result lacks a column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDedupKey: Int = getColumnIndexOrThrow(_stmt, "dedupKey")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfFirstQueuedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "firstQueuedAtEpochMs")
        val _columnIndexOfNextAttemptAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAtEpochMs")
        val _columnIndexOfLastFailure: Int = getColumnIndexOrThrow(_stmt, "lastFailure")
        val _result: MutableList<PendingRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingRecordEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDedupKey: String
          _tmpDedupKey = _stmt.getText(_columnIndexOfDedupKey)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpExternalId: String?
          if (_stmt.isNull(_columnIndexOfExternalId)) {
            _tmpExternalId = null
          } else {
            _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          }
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          val _tmpAttempts: Int
          // attempts is read as a Long and narrowed to Int, matching the entity's field type.
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpFirstQueuedAtEpochMs: Long
          _tmpFirstQueuedAtEpochMs = _stmt.getLong(_columnIndexOfFirstQueuedAtEpochMs)
          val _tmpNextAttemptAtEpochMs: Long
          _tmpNextAttemptAtEpochMs = _stmt.getLong(_columnIndexOfNextAttemptAtEpochMs)
          val _tmpLastFailure: String?
          if (_stmt.isNull(_columnIndexOfLastFailure)) {
            _tmpLastFailure = null
          } else {
            _tmpLastFailure = _stmt.getText(_columnIndexOfLastFailure)
          }
          // Arguments are positional, in the entity's constructor order.
          _item = PendingRecordEntity(_tmpId,_tmpDedupKey,_tmpType,_tmpExternalId,_tmpPayload,_tmpAttempts,_tmpFirstQueuedAtEpochMs,_tmpNextAttemptAtEpochMs,_tmpLastFailure)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(ids: List<Long>) {
    // For three ids the built SQL is DELETE FROM pending_records WHERE id IN (?,?,?), with the ids
    // bound to parameters 1 to 3 in list order.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pending_records WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun postpone(
    ids: List<Long>,
    nextAttemptAtEpochMs: Long,
    failure: String,
  ) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The two fixed parameters come first, so the ids start at parameter 3: for ids [7, 9] the
    // next attempt time binds to 1, the failure text to 2, 7 to 3 and 9 to 4. attempts is
    // incremented in SQL from its stored value, so no read is needed first.
    _stringBuilder.append("UPDATE pending_records SET attempts = attempts + 1, nextAttemptAtEpochMs = ")
    _stringBuilder.append("?")
    _stringBuilder.append(", lastFailure = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, nextAttemptAtEpochMs)
        _argIndex = 2
        _stmt.bindText(_argIndex, failure)
        _argIndex = 3
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun releaseAll(nowEpochMs: Long): Int {
    // Now is bound twice, as the new due time and as the threshold, so only rows due later than
    // now change and rows already due keep their time.
    val _sql: String = "UPDATE pending_records SET nextAttemptAtEpochMs = ? WHERE nextAttemptAtEpochMs > ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, nowEpochMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, nowEpochMs)
        _stmt.step()
        // getTotalChangedRows reads the rows changed by this UPDATE on the same connection, which
        // is the number of records that were parked.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear() {
    val _sql: String = "DELETE FROM pending_records"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM pending_records"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row; the 0 branch only covers a step that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs outside a transaction and watches only pending_records, so inserts, deletes and the
   * updates from postpone or releaseAll all make it emit a fresh count.
   */
  public override fun countFlow(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM pending_records"
    // The Flow reruns this query whenever pending_records is invalidated.
    return createFlow(__db, false, arrayOf("pending_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed, since every column is a Long, Int or String.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
