/*
 * Lazily builds one shared SyncRepository from the application context; overrideSyncRepository can
 * replace it, or clear it with null.
 */
package fr.sytavio.lifetrack.di

import android.content.Context
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.sync.SyncRepository

object ServiceLocator {
    @Volatile private var repository: SyncRepository? = null

    fun syncRepository(context: Context): SyncRepository =
        repository ?: synchronized(this) {
            // Rechecked under the lock so racing first calls build only one.
            repository ?: SyncModule
                .createSyncRepository(context.applicationContext)
                .also { created -> repository = created }
        }

    fun overrideSyncRepository(value: SyncRepository?) {
        synchronized(this) {
            repository = value
        }
    }
}
