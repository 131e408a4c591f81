package fr.sytavio.lifetrack.sync.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** Local sync store: the upload queue, the sync journal and the worker-run journal. */
@Database(
  entities = [PendingRecordEntity::class, SyncEventEntity::class, WorkerRunEntity::class],
  version = 1,
  exportSchema = false,
)
public abstract class SyncDatabase : RoomDatabase() {
  public abstract fun pendingRecords(): PendingRecordDao

  public abstract fun syncEvents(): SyncEventDao

  public abstract fun workerRuns(): WorkerRunDao

  public companion object {
    private const val NAME = "lifetrack-sync.db"

    @Volatile
    private var instance: SyncDatabase? = null

    /** One database per process, shared by the sync and food modules. */
    public fun get(context: Context): SyncDatabase =
      instance ?: synchronized(this) {
        instance ?: Room.databaseBuilder(context.applicationContext, SyncDatabase::class.java, NAME)
          .build()
          .also { instance = it }
      }
  }
}
