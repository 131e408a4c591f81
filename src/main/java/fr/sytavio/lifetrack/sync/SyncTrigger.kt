package fr.sytavio.lifetrack.sync

/** Origin of a job. It separates gestures from background actions. */
enum class SyncTrigger {
    MANUAL,
    PERIODIC,
    BOOT,
    APP_UPDATED,
    RETRY;

    /**
     * Every trigger not listed here, including new ones, counts as background.
     */
    val isAGesture: Boolean
        get() = this == MANUAL || this == RETRY
}
