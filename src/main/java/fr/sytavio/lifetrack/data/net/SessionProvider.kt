package fr.sytavio.lifetrack.data.net

/**
 * Where the repositories learn the current session at call time.
 */
interface SessionProvider {
    /**
     * Null means there is no session to sign a call with.
     */
    suspend fun current(): ApiSession?

    /**
     * Renews the session whose token was [staleToken] and hands back the fresh session,
     * or null when no renewal is possible.
     */
    suspend fun renew(staleToken: String?): ApiSession?
}
