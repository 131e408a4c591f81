package fr.sytavio.lifetrack.update.install

/** What happened when the install was asked for. */
enum class InstallLaunch {
    /** The package installer was opened on the APK. */
    STARTED,

    /** The downloaded file is gone. */
    FILE_MISSING,

    /** No app on the phone takes the install intent. */
    NO_INSTALLER,
}
