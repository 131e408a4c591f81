package fr.sytavio.lifetrack.session

/** What to do with an account already linked, where a new server configuration is about to go in. */
enum class SessionAction {
    /** The linked session stays. */
    KEEP,

    /** The linked session is cleared. */
    CLEAR,
}
