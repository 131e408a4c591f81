package fr.sytavio.lifetrack.update

/** Outcome of one APK update check. */
sealed interface UpdateCheck {
    data class Available(val release: ApkRelease) : UpdateCheck
    data object UpToDate : UpdateCheck

    /** Skipped by the throttle. */
    data object Skipped : UpdateCheck
    /**
     * Whether another attempt may help is decided by UpdateFailure.isRetryable.
     */
    data class Failed(val failure: UpdateFailure) : UpdateCheck
}
