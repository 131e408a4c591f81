package fr.sytavio.lifetrack.update

import java.time.Duration
import java.time.Instant

/**
 * Pure throttle policy for the APK update check.
 *
 * A manual check is always honoured. With automatic checks disabled, nothing else runs. A finished
 * sync always checks; every other trigger is budgeted to one check per [INTERVAL].
 */
object UpdateCheckBudget {

    /** The minimum spacing between budgeted *automatic* checks. */
    val INTERVAL: Duration = Duration.ofHours(24)

    /**
     * Returns `true` when a check should hit the network.
     *
     * @param lastCheckAt when the previous check ended, or `null` if none ever has. A future
     *   timestamp (a clock moved backwards) allows the check.
     */
    fun shouldCheck(
        trigger: UpdateCheckTrigger,
        lastCheckAt: Instant?,
        now: Instant,
        automaticChecks: Boolean = true,
        interval: Duration = INTERVAL,
    ): Boolean {
        // Checked before the opt-out, so a manual check runs even with automatic checks disabled.
        if (trigger == UpdateCheckTrigger.MANUAL) return true
        // "Automatic checks" is the opt-out for every non-manual path.
        if (!automaticChecks) return false
        // A finished sync is not held to the interval.
        if (trigger == UpdateCheckTrigger.SYNC) return true
        // A first-ever check is always due.
        if (lastCheckAt == null) return true
        if (lastCheckAt.isAfter(now)) return true
        // Due once at least one full interval has passed: 24h after the last check runs, 23h59m
        // does not.
        return !Duration.between(lastCheckAt, now).minus(interval).isNegative
    }
}
