/*
 * Auth network calls, each given the server URL and cleartext flag per call, returning ApiResult
 * wrappers.
 */
package fr.sytavio.lifetrack.data.auth

import fr.sytavio.lifetrack.sync.ApiResult

/**
 * Minimal auth API client contract.
 */
interface AuthApiClient {
    suspend fun login(
        serverUrl: String,
        allowCleartext: Boolean,
        email: String,
        password: String,
    ): ApiResult<TokenResponseDto>

    /**
     * Looks up the profile belonging to a previously obtained token.
     */
    suspend fun me(
        serverUrl: String,
        allowCleartext: Boolean,
        token: String,
    ): ApiResult<UserDto>
}
