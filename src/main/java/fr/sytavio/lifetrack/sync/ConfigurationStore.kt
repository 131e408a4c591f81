package fr.sytavio.lifetrack.sync

import kotlinx.coroutines.flow.Flow

interface ConfigurationStore {
    fun observe(): Flow<SyncConfiguration?>
    suspend fun read(): SyncConfiguration?
    suspend fun write(configuration: SyncConfiguration)

    /**
     * A checkpoint that was never written reads back empty, as SyncCheckpoint().
     */
    suspend fun readCheckpoint(): SyncCheckpoint
    suspend fun writeCheckpoint(checkpoint: SyncCheckpoint)

    suspend fun clear()
}
