package fr.sytavio.lifetrack.update.install

/** Whether this app may hand an APK to the package installer right now. */
enum class InstallReadiness {
    READY,

    /** Android 8+: the user must first allow installs from this app ("unknown sources"). */
    NEEDS_UNKNOWN_SOURCES,
}
