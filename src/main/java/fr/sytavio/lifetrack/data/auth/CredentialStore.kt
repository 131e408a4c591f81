package fr.sytavio.lifetrack.data.auth

import java.time.Instant

/**
 * Storage for the local device account and token.
 */
interface CredentialStore {
    /**
     * Null means no account is stored on this device.
     */
    suspend fun read(): StoredAccount?

    suspend fun write(account: StoredAccount)

    suspend fun updateToken(
        token: String?,
        obtainedAt: Instant?,
    )

    suspend fun clear()
}
