package fr.sytavio.lifetrack.sync

import kotlinx.coroutines.flow.Flow

interface ConfigurationStore {
    fun observe(): Flow<SyncConfiguration>
    suspend fun read(): SyncConfiguration
    suspend fun write(configuration: SyncConfiguration)

    /**
     * Null must be handled, since a checkpoint may not exist yet.
     */
    suspend fun readCheckpoint(): SyncCheckpoint?
    suspend fun writeCheckpoint(checkpoint: SyncCheckpoint)

    suspend fun clear()
}
