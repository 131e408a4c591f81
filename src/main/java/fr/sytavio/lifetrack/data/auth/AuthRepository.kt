/*
 * Exposes auth status as a StateFlow, plus suspend calls to restore, log in, log out and fetch the
 * user.
 */
package fr.sytavio.lifetrack.data.auth

import kotlinx.coroutines.flow.StateFlow

/**
 * Auth repository contract.
 */
interface AuthRepository {
    val state: StateFlow<AuthState>

    suspend fun restore()

    /**
     * Cleartext is opt-in: it defaults to false.
     */
    suspend fun logIn(
        serverUrl: String,
        email: String,
        password: String,
        allowCleartext: Boolean = false,
    ): LoginResult

    suspend fun logOut()

    suspend fun currentUser(): AuthUser?
}
