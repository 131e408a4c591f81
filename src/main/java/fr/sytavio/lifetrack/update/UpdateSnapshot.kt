/*
 * Holds the current update phase together with the installed version, check history and user
 * settings as one immutable value, and derives from the phase which release is in play, whether a
 * banner should show and whether work is under way.
 */
package fr.sytavio.lifetrack.update

import java.time.Instant

data class UpdateSnapshot(
    val phase: UpdatePhase = UpdatePhase.Idle,
    val installedVersion: String = "",
    val installedVersionCode: Int = 0,
    val lastCheckAt: Instant? = null,
    val lastCheckResult: UpdateCheck? = null,
    /** Number of completed checks. */
    val completedChecks: Int = 0,
    val automaticChecks: Boolean = true,
    val dismissed: Boolean = false,
) {
    /**
     * The when covers every phase of the sealed interface, so adding a phase stops compilation
     * here until it is handled.
     */
    val release: ApkRelease?
        get() =
            when (val p = phase) {
                is UpdatePhase.Available -> p.release
                is UpdatePhase.Downloading -> p.release
                is UpdatePhase.Verifying -> p.release
                is UpdatePhase.Ready -> p.release
                is UpdatePhase.Failed -> p.release
                UpdatePhase.Checking, UpdatePhase.Idle, UpdatePhase.UpToDate -> null
            }

    /** True when there is something the user could act on. */
    val showBanner: Boolean
        get() =
            !dismissed &&
                phase !is UpdatePhase.Idle &&
                phase !is UpdatePhase.UpToDate &&
                phase !is UpdatePhase.Checking

    /**
     * Only the three in-progress phases count as busy; Available, Ready and Failed do not.
     */
    val busy: Boolean
        get() = phase is UpdatePhase.Checking || phase is UpdatePhase.Downloading || phase is UpdatePhase.Verifying
}
