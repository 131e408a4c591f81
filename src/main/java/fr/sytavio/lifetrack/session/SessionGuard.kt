package fr.sytavio.lifetrack.session

/** Decides whether the session already linked survives a new server configuration. */
object SessionGuard {

    /**
     * [SessionAction.KEEP] while nothing is linked or no new URL is given, or when both URLs name
     * the same server; [SessionAction.CLEAR] otherwise.
     */
    fun evaluate(accountServerUrl: String?, newServerUrl: String): SessionAction {
        // With nothing linked, there is no session to clear.
        val current = accountServerUrl?.trim().orEmpty()
        if (current.isEmpty()) return SessionAction.KEEP
        if (newServerUrl.isBlank()) return SessionAction.KEEP
        // If either URL cannot be identified, sameServer is false, so the session is cleared.
        if (ServerIdentity.sameServer(current, newServerUrl)) return SessionAction.KEEP
        return SessionAction.CLEAR
    }
}
