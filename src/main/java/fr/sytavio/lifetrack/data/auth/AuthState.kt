/*
 * Sealed set of four auth states, so that a when over them is exhaustive without an else branch.
 */
package fr.sytavio.lifetrack.data.auth

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Shared auth state for the app shell.
 */
sealed interface AuthState {
    data object Unknown : AuthState

    data class LoggedOut(
        val deviceKeyAvailable: Boolean,
        val message: String? = null,
    ) : AuthState

    data class LoggedIn(
        val user: AuthUser,
    ) : AuthState

    /**
     * Pairs a typed SyncFailure with readable text.
     */
    data class Error(
        val failure: SyncFailure,
        val message: String,
    ) : AuthState
}
