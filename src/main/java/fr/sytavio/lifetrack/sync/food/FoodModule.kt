package fr.sytavio.lifetrack.sync.food

import android.content.Context
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.CredentialStore
import fr.sytavio.lifetrack.data.auth.store.EncryptedCredentialStore
import fr.sytavio.lifetrack.sync.ConfigurationStore
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.sync.food.net.OkHttpFoodApiClient
import fr.sytavio.lifetrack.sync.queue.RoomSyncQueue
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import fr.sytavio.lifetrack.sync.work.SyncScheduler

/**
 * Composition root for the food-log feature.
 *
 * Binds a [FoodRepository] built from the encrypted configuration store, the OkHttp food client,
 * the [RoomSyncQueue] and [SyncScheduler] for background catch-up, with a test-override seam.
 */
object FoodModule {

    @Volatile private var repository: FoodRepository? = null

    /** The process-wide [FoodRepository], built lazily on first use. */
    fun foodRepository(context: Context): FoodRepository =
        repository ?: synchronized(this) {
            // Only the application context reaches the cached repository, so it holds no
            // shorter-lived caller context.
            val application = context.applicationContext

            // This second check inside the lock lets a thread that waited reuse the instance just
            // built instead of creating another.
            repository ?: create(application).also { repository = it }
        }

    private fun create(application: Context): FoodRepository =
        DefaultFoodRepository(
            store = configurationStore(application),
            api = OkHttpFoodApiClient(authorization = DataModule.bearerAuthorization(application)),
            queue = RoomSyncQueue(SyncDatabase.get(application).pendingRecords()),
            onQueued = { configuration ->
                SyncScheduler.enqueueCatchUp(application, configuration)
            },
        )

    /** What the food log queues under, and what the sync engine then sends that queue under. */
    fun configurationStore(application: Context): ConfigurationStore =
        SignedInConfigurationStore(EncryptedConfigurationStore(application), EncryptedCredentialStore(application))

    /** Test seam — swap in a fake repository, or `null` to fall back to the real adapters. */
    fun override(value: FoodRepository?) {
        // This uses the same lock as creation. After override(null), the next call builds the real
        // adapters again.
        synchronized(this) { repository = value }
    }
}

/**
 * The saved sync configuration or, without one, the signed-in account's server with no device key:
 * the food client then goes with the account's bearer token alone.
 */
internal class SignedInConfigurationStore(
    private val saved: ConfigurationStore,
    private val credentials: CredentialStore,
) : ConfigurationStore by saved {
    override suspend fun read(): SyncConfiguration? = saved.read()
        ?: credentials.read()?.let { SyncConfiguration(it.serverUrl, deviceKey = "", allowCleartext = it.allowCleartext) }
}
