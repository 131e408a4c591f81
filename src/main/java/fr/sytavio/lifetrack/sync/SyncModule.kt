/*
 * Process-wide composition root for sync. The health local store, health data preferences and
 * Health Connect reader are each created once, lazily, with a double-checked lock on this object.
 * The reader is built on that same store and those same preferences. createSyncRepository
 * assembles a new repository on every call from those shared instances plus the database,
 * encrypted configuration, Room-backed queue, OkHttp client and an update-check passenger.
 */
package fr.sytavio.lifetrack.sync

import android.content.Context
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.sync.food.FoodModule
import fr.sytavio.lifetrack.sync.health.BasalMetabolismSink
import fr.sytavio.lifetrack.sync.health.HealthConnectReaderImpl
import fr.sytavio.lifetrack.sync.health.HealthDataPreferences
import fr.sytavio.lifetrack.sync.health.HealthLocalStore
import fr.sytavio.lifetrack.sync.health.SharedPreferencesHealthDataPreferences
import fr.sytavio.lifetrack.sync.health.SharedPreferencesHealthLocalStore
import fr.sytavio.lifetrack.sync.net.OkHttpIngestApiClient
import fr.sytavio.lifetrack.sync.queue.RoomSyncQueue
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import fr.sytavio.lifetrack.update.UpdateModule

/** Point de composition global du module de synchronisation. */
object SyncModule {
  /**
   * Volatile lets a value written inside the lock be seen by threads that read it on the lock-free
   * fast path; the two fields below rely on the same rule.
   */
  @Volatile
  private var localStore: HealthLocalStore? = null

  @Volatile
  private var preferences: HealthDataPreferences? = null

  @Volatile
  private var reader: HealthConnectReader? = null

  /** Retourne le lecteur Health Connect mutualisé au niveau du processus. */
  fun healthConnectReader(context: Context): HealthConnectReader =
    reader ?: synchronized(this) {
      // The cached instance keeps the application context, not the caller's context, which may be
      // shorter-lived.
      val applicationContext = context.applicationContext
      // Checked again because another thread may have built the reader while this one waited. The
      // two factory calls below lock the same monitor again, which JVM monitors allow, so the
      // reader shares their singletons.
      reader ?: HealthConnectReaderImpl(
        context = applicationContext,
        preferences = healthDataPreferences(applicationContext),
        local = healthLocalStore(applicationContext),
      ).also { reader = it }
    }

  /** Retourne le store SharedPreferences mutualisé des préférences de données de santé. */
  fun healthDataPreferences(context: Context): HealthDataPreferences =
    preferences ?: synchronized(this) {
      val applicationContext = context.applicationContext
      preferences ?: SharedPreferencesHealthDataPreferences(applicationContext).also { preferences = it }
    }

  /** Retourne le store SharedPreferences mutualisé. */
  fun healthLocalStore(context: Context): HealthLocalStore =
    localStore ?: synchronized(this) {
      val applicationContext = context.applicationContext
      localStore ?: SharedPreferencesHealthLocalStore(applicationContext).also { localStore = it }
    }

  /** La sink du métabolisme basal de repos, lorsque le magasin physique l'implémente. */
  fun basalMetabolismSink(context: Context): BasalMetabolismSink =
    healthLocalStore(context) as? BasalMetabolismSink ?: BasalMetabolismSink.NONE

  /** Composition production avec Health Connect, Room et OkHttp. */
  fun createSyncRepository(context: Context): SyncRepository {
    // Unlike the three fields above, the repository is not cached, so each call yields a separate
    // instance around the shared reader and store.
    val applicationContext = context.applicationContext
    val database = SyncDatabase.get(applicationContext)
    return DefaultSyncRepository(
      applicationContext,
      store = EncryptedConfigurationStore(applicationContext),
      engineStore = FoodModule.configurationStore(applicationContext),
      queue = RoomSyncQueue(database.pendingRecords()),
      reader = healthConnectReader(applicationContext),
      api = OkHttpIngestApiClient(authorization = DataModule.bearerAuthorization(applicationContext)),
      database = database,
      healthStore = healthLocalStore(applicationContext),
      passenger = object : SyncPassenger {
        // Each time a sync reaches the server, the update module's check runs inside this suspend
        // callback.
        override suspend fun onServerReached() {
          UpdateModule.updateRepository(applicationContext).checkOnSync()
        }
      },
    )
  }
}
