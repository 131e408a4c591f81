/*
 * Carries out the WorkerRunDao queries on worker_runs: inserting one run, trimming the journal and
 * reading the latest time for a trigger. Each runs inside performSuspending, with its statement
 * closed in finally.
 */
package fr.sytavio.lifetrack.sync.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class WorkerRunDao_Impl(
  __db: RoomDatabase,
) : WorkerRunDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWorkerRunEntity: EntityInsertAdapter<WorkerRunEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWorkerRunEntity = object : EntityInsertAdapter<WorkerRunEntity>() {
      // INSERT OR ABORT fails the insert on a constraint conflict; nullif(?, 0) makes an id of 0
      // NULL so SQLite assigns the next id, which insertAndReturnId returns.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `worker_runs` (`id`,`atEpochMs`,`trigger`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WorkerRunEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.atEpochMs)
        statement.bindText(3, entity.trigger)
      }
    }
  }

  public override suspend fun insert(run: WorkerRunEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfWorkerRunEntity.insertAndReturnId(_connection, run)
  }

  public override suspend fun trimTo(keep: Int) {
    // The subquery keeps the ids of the keep newest rows, with ties on atEpochMs broken by the
    // higher id; with keep 0 it selects nothing and every row is deleted.
    val _sql: String = "DELETE FROM worker_runs WHERE id NOT IN (SELECT id FROM worker_runs ORDER BY atEpochMs DESC, id DESC LIMIT ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, keep.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun lastRunAt(trigger: String): Long? {
    val _sql: String = "SELECT MAX(atEpochMs) FROM worker_runs WHERE trigger = ?"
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

  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
