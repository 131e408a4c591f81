package fr.sytavio.lifetrack.data.auth

import kotlinx.serialization.Serializable

/**
 * Login request body carrying the user's credentials.
 */
@Serializable
data class LoginRequestDto(
    val email: String,
    val password: String,
)
