package fr.sytavio.lifetrack.update

/** Notifies the user about an available update through the OS notification surface. */
interface UpdateNotifier {
    /** Shows a notification for the available [release]. */
    fun notifyAvailable(release: ApkRelease)

    /** Clears any update notification. */
    fun cancel()
}
