/*
 * Holds one saved server account: address, login, cleartext choice, and an optional token, when it
 * was obtained and the signed-in user.
 */
package fr.sytavio.lifetrack.data.auth

import java.time.Instant

data class StoredAccount(
    val serverUrl: String,
    val email: String,
    val password: String,
    val allowCleartext: Boolean = false,
    val accessToken: String? = null,
    val tokenObtainedAt: Instant? = null,
    val user: AuthUser? = null,
) {
    /**
     * Hides the email, the password and a non-null token as ***, and omits user, so printed or
     * logged accounts expose no credentials.
     */
    override fun toString(): String =
        "StoredAccount(" +
            "serverUrl=$serverUrl, " +
            "email=***, " +
            "password=***, " +
            "allowCleartext=$allowCleartext, " +
            "accessToken=${if (accessToken != null) "***" else "null"}, " +
            "tokenObtainedAt=$tokenObtainedAt" +
            ")"
}
