/*
 * Decodes a token reply, an access token plus its user, from JSON.
 */
package fr.sytavio.lifetrack.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The snake_case JSON keys map to these fields, and a reply without token_type decodes as bearer.
 */
@Serializable
data class TokenResponseDto(
    @SerialName("access_token") val accessToken: String,
    @SerialName("token_type") val tokenType: String = "bearer",
    val user: UserDto,
)
