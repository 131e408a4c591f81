package fr.sytavio.lifetrack.session

/** Access to the account already linked: read it, and clear it. */
interface SessionReset {
    /** Where the linked account answers, or null while nothing is linked. */
    suspend fun accountServerUrl(): String?

    /** Forget the linked session. */
    suspend fun clear()
}
