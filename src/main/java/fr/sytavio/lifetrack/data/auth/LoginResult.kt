/*
 * Two-case sealed result: Success carries the AuthUser and Failed carries a SyncFailure plus a
 * readable message, so callers branch exhaustively.
 */
package fr.sytavio.lifetrack.data.auth

import fr.sytavio.lifetrack.sync.SyncFailure

/**
 * Outcome of an interactive login attempt.
 */
sealed interface LoginResult {
    data class Success(
        val user: AuthUser,
    ) : LoginResult

    data class Failed(
        val failure: SyncFailure,
        val message: String,
    ) : LoginResult
}
