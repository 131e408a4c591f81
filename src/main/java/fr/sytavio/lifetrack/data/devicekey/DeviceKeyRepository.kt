package fr.sytavio.lifetrack.data.devicekey

import fr.sytavio.lifetrack.data.DataResult

/**
 * Reads return DataResult; create and revoke return DeviceKeyWriteResult, so callers must handle
 * Refused as a value.
 */
interface DeviceKeyRepository {
    // Recuperation des cles.
    suspend fun keys(): DataResult<List<DeviceKey>>

    // Creation d'une nouvelle cle.
    suspend fun create(name: String, scopes: List<String> = listOf(SCOPE_INGEST_HEALTH)): DeviceKeyWriteResult<CreatedDeviceKey>

    // Revocation par id.
    suspend fun revoke(id: Long): DeviceKeyWriteResult<Unit>

    companion object {
        // Scope retenu par defaut a la creation.
        const val SCOPE_INGEST_HEALTH = "ingest:health"
    }
}
